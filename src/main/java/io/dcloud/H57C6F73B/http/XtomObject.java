package io.dcloud.H57C6F73B.http;

/**
 * 网络框架的基类
 */
public class XtomObject {
}
