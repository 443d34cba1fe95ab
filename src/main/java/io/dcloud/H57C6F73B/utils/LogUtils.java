/*
 * Thin wrappers over android.util.Log; the one-argument forms use the app tag.
 */
package io.dcloud.H57C6F73B.utils;

import android.util.Log;

import io.dcloud.H57C6F73B.BuildConfig;

/**
 * 日志工具，只在调试版输出 d/i/v，e/w 总是输出
 */
public class LogUtils {
    private static final String TAG = "H57C6F73B";

    public static void v(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        if (BuildConfig.DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // BuildConfig.DEBUG is a compile-time constant, so release builds skip these calls.
        if (BuildConfig.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
