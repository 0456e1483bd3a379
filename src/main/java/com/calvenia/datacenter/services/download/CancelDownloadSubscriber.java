/*
 * Single source that cancels one wrapper id on the downloader and then emits true, which only
 * signals that cancel returned.
 */
package com.calvenia.datacenter.services.download;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;

public final class CancelDownloadSubscriber implements SingleOnSubscribe<Boolean> {
    public final long id;
    public final DownloaderImpl downloader;

    /**
     * 队下载事件的取消
     *
     * @param downloader 下载器
     * @param id         wrapper的id
     */
    public CancelDownloadSubscriber(DownloaderImpl downloader, long id) {
        this.downloader = downloader;
        this.id = id;
    }

    @Override
    public final void subscribe(@NonNull SingleEmitter<Boolean> emitter) {
        downloader.cancel(id);
        // Reached only if cancel returns normally; if cancel throws, Single.create catches it and
        // routes it to onError instead.
        emitter.onSuccess(true);
    }
}
