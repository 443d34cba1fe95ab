/*
 * Gives all five HasDownInforListener callbacks empty bodies, so a subclass can override only the
 * download events it needs and leave every other event ignored.
 */
package io.dcloud.H57C6F73B.download;

public class BaseHasDownInforListener implements HasDownInforListener {

    @Override
    public void connect(String url, String dirPath, boolean isExistFile, SDownLoadTask task) {

    }

    @Override
    public void onProgressChange(String url, String dirPath, float percent, SDownLoadTask task) {

    }

    @Override
    public void complete(String url, String dirPath, SDownLoadTask task) {

    }

    @Override
    public void failure(String url, String dirPath, SDownLoadTask task) {

    }

    @Override
    public void cancel(String url, String dirPath, SDownLoadTask task) {

    }
}
