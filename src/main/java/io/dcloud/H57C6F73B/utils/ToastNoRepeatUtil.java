package io.dcloud.H57C6F73B.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 不重复弹出的Toast：已有Toast时只替换文字
 */
public class ToastNoRepeatUtil {
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
