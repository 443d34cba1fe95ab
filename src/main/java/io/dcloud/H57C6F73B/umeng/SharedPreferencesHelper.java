/*
 * Reads string values from a private preferences file that the caller names.
 */
package io.dcloud.H57C6F73B.umeng;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读取 SharedPreferences
 */
public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getSharedPreference(String key, String defaultValue) {
        // Returns defaultValue when the key is absent; a non-string value under the key throws
        // ClassCastException.
        return sharedPreferences.getString(key, defaultValue);
    }
}
