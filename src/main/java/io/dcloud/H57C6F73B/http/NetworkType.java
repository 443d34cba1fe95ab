/*
 * The kinds of connection reported to network-change observers.
 */
package io.dcloud.H57C6F73B.http;

/**
 * 网络类型
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_NO
}
