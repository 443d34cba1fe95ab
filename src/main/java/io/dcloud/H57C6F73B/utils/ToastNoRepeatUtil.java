/*
 * Routes every call onto the main thread and then reuses one process-wide Toast.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 不重复弹出的Toast：已有Toast时只替换文字。可在任何线程调用（网络回调里也会用到），总在主线程显示
 */
public class ToastNoRepeatUtil {
    /**
     * Shared by all callers. It is touched only on the main thread because of the repost below.
     */
    private static Toast toast;

    public static void showToast(final Context context, final String msg) {
        // Off the main thread the call reposts itself to the main looper and returns at once, so
        // the caller never waits for the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
            return;
        }
        if (toast == null) {
            // The application context is used so the long-lived static Toast does not hold on to
            // an activity.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
