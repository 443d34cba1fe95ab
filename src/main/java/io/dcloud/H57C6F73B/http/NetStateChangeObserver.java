/*
 * A pair of connectivity callbacks: one receives the NetworkType when a network connects, the
 * other signals that no network is connected.
 */
package io.dcloud.H57C6F73B.http;

public interface NetStateChangeObserver {
    /**
     * 网络连接回调
     * @param networkType
     */
    public void onNetConnected(NetworkType networkType);
    /**
     * 没有连接网络
     */
    public void onNetDisconnected();
}
