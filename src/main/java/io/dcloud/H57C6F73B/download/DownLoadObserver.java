/*
 * An RxJava Observer of TsDownloadInfo that keeps the subscription's Disposable and the latest
 * emitted item in protected fields, and only prints errors. Because it is abstract, subclasses
 * must supply onComplete.
 */
package io.dcloud.H57C6F73B.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public  abstract class DownLoadObserver implements Observer<TsDownloadInfo> {
    protected Disposable d;//可以用于取消订阅

    protected TsDownloadInfo downloadInfo;

    @Override
    public void onSubscribe(Disposable d) {
         this.d=d;
    }


    @Override
    public void onNext(TsDownloadInfo downloadInfo) {
           // Each new emission overwrites the previous one, so only the most recent item is kept.
           this.downloadInfo=downloadInfo;
    }
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

    }
}
