/*
 * Turns an RxJava cancellation into an asynchronous request that cancels one wrapper id in the
 * downloader. cancel() builds a CancelDownloadSubscriber and runs it on the io scheduler, so the
 * thread that disposes does not call downloader.cancel itself.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.datacenter.repository.DispatchHandler;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Single;
import io.reactivex.functions.Cancellable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public final class CancelDownloadAction implements Cancellable {
    public final long id;
    public final DownloaderImpl downloader;

    /**
     * 下载的取消事件
     *
     * @param downloader 下载器
     * @param id         wrapper的id
     */
    public CancelDownloadAction(DownloaderImpl downloader, long id) {
        this.downloader = downloader;
        this.id = id;
    }

    @Override
    public final void cancel() {
        CancelDownloadSubscriber subscriber = new CancelDownloadSubscriber(downloader, id);
        // ScopeProvider.UNBOUND gives AutoDispose no lifecycle that could end the chain early, so
        // the cancel always runs. The true result is ignored, and errors go to DispatchHandler.
        Single.create(subscriber)
                .subscribeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe(Functions.emptyConsumer(), new DispatchHandler(13));
    }
}
