/*
 * Events a download task sends to each registered listener. During a run it sends connect and then
 * progress calls, and complete, failure or cancel ends the round; the task sends only one of those
 * three per round.
 */
package io.dcloud.H57C6F73B.download;

/**
 * 下载任务的回调。url 为任务的请求地址，dirPath 为任务的保存目录（下载表的 filePath 列）。
 * 回调可能在任意线程上到达。
 */
public interface HasDownInforListener {

    /** 已连上资源，文件长度已知；isExistFile 表示目录里已有下载过的部分 */
    void connect(String url, String dirPath, boolean isExistFile, SDownLoadTask task);

    /** percent 为 0~1 的进度；长度得知后先以当前进度回调一次 */
    void onProgressChange(String url, String dirPath, float percent, SDownLoadTask task);

    /**
     * Sent after percent has been set to 1.
     */
    void complete(String url, String dirPath, SDownLoadTask task);

    void failure(String url, String dirPath, SDownLoadTask task);

    void cancel(String url, String dirPath, SDownLoadTask task);
}
