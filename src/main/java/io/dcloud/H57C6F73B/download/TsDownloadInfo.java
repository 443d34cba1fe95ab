package io.dcloud.H57C6F73B.download;

/**
 * 分片下载的信息，DownLoadObserver 的数据类型
 */
public class TsDownloadInfo {
}
