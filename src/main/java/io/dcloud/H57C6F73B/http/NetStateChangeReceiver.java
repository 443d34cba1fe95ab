/*
 * Turns system connectivity broadcasts into observer callbacks. registerReceiver attaches the one
 * shared instance to a context. Each broadcast reads the state through NetUtils, and every
 * registered observer is told it is disconnected or connected by WiFi or mobile. Observers stay
 * referenced by that instance until unRegisterObserver removes them.
 */
package io.dcloud.H57C6F73B.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import io.dcloud.H57C6F73B.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变化的广播接收者，把变化转告登记的观察者
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    private final List<NetStateChangeObserver> observers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int state = NetUtils.getNetWorkState(context);
        // Looping over a copy lets an observer register or unregister itself inside its callback
        // without breaking the loop.
        for (NetStateChangeObserver observer : new ArrayList<>(observers)) {
            if (state == NetUtils.NETWORK_NONE) {
                observer.onNetDisconnected();
            } else {
                // Any connected state other than WiFi is reported as mobile, so NETWORK_NO is
                // never sent from here.
                observer.onNetConnected(state == NetUtils.NETWORK_WIFI ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_MOBILE);
            }
        }
    }

    public static void registerReceiver(Context context) {
        context.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it makes repeated calls do nothing.
            context.unregisterReceiver(INSTANCE);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        if (observer != null && !INSTANCE.observers.contains(observer)) {
            INSTANCE.observers.add(observer);
        }
    }

    public static void unRegisterObserver(NetStateChangeObserver observer) {
        INSTANCE.observers.remove(observer);
    }
}
