/*
 * Reads and writes booleans and ints in the private config preferences file, which is opened on
 * each call.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（播放位置、清晰度、移动网络播放许可等）
 */
public class PrefUtils {
    private static final String NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        // apply writes to disk in the background, but reads see the new value at once.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        // A key stored with a different type throws ClassCastException.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
