/*
 * Negative status codes shared by the network classes; NetManager reports an unknown host with
 * FAILED_NONETWORK, which is -4.
 */
package io.dcloud.H57C6F73B.http;

/**
 * 常量类
 * 
 */ 
public class XtomNetWorker extends XtomObject {
	protected static final int SUCCESS = -1;	//成功
	public static final int BEFORE = -5;		//before
	public static final int JSONERROR = -6;		//JSON
	public static final int FAILED_HTTP = -2;	//HTTP失败
	public static final int FAILED_DATAPARSE = -3;	//数据解析失败
	public static final int FAILED_NONETWORK = -4;	//没有网络
}
