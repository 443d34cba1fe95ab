/*
 * Reads the active network from ConnectivityManager and reduces it to one of three ints. The other
 * helpers and the network receiver compare against these ints.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no network info, which the callers treat as disconnected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * @return 1 WIFI，0 移动网络，-1 无网络
     */
    public static int getNetWorkState(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than WiFi counts as NETWORK_MOBILE, not only cellular.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetworkConnected(Context context) {
        return getNetWorkState(context) != NETWORK_NONE;
    }

    public static boolean isConnectedAndNotWifiNet(Context context) {
        // True only for a connected network that is not WiFi.
        return getNetWorkState(context) == NETWORK_MOBILE;
    }
}
