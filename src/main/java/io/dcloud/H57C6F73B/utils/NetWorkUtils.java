/*
 * Converts the -1/0/1 states of NetUtils into 0/1/2 codes, so callers must not mix the two
 * numberings.
 */
package io.dcloud.H57C6F73B.utils;

import android.content.Context;

/**
 * 当前接入点类型：0 无网络，1 WIFI，2 移动网络
 */
public class NetWorkUtils {
    public static int getAPNType(Context context) {
        switch (NetUtils.getNetWorkState(context)) {
            case NetUtils.NETWORK_WIFI:
                return 1;
            case NetUtils.NETWORK_MOBILE:
                return 2;
            default:
                return 0;
        }
    }
}
