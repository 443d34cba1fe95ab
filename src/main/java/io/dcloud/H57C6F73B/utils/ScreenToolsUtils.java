/*
 * Reads the screen height in pixels from the context's display metrics.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;

public class ScreenToolsUtils {

    /** Screen height in px (current orientation). */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
