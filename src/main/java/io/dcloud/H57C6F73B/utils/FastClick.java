/*
 * One synchronized click throttle shared by the whole app.
 */
package io.dcloud.H57C6F73B.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击：距上一次被放行的点击不足 MIN_DELAY_TIME 毫秒时返回 true
 */
public class FastClick {
    public static final int MIN_DELAY_TIME = 500;
    /**
     * Starting at -500 lets the first click pass, because uptime is never negative.
     */
    private static long lastClickTime = -MIN_DELAY_TIME;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // A rejected click does not move the window: clicks at 0, 300 and 600 ms pass, fail and
        // pass.
        if (now - lastClickTime < MIN_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
