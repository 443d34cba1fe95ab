/*
 * Thin wrappers that create and show a new Toast on every call. Repeated messages therefore queue
 * up instead of replacing each other.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }
}
