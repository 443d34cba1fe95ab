package io.dcloud.H57C6F73B.download;

/**
 * Every callback is a no-op, so subclasses override only the download events they need.
 */
public class BaseHasDownInforListener implements HasDownInforListener {

    @Override
    public void connect(String path, String url, boolean isProgress, SDownLoadTask task) {

    }

    @Override
    public void onProgressChange(String path, String url, float percent, SDownLoadTask task) {

    }

    @Override
    public void complete(String path, String url, SDownLoadTask task) {

    }

    @Override
    public void failure(String path, String url, SDownLoadTask task) {

    }

    @Override
    public void cancel(String path, String url, SDownLoadTask task) {

    }
}
