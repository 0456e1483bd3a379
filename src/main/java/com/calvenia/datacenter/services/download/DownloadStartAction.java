/*
 * Action that hands one wrapper's download to the downloader once the start Completable completes.
 * Under the wrappers lock, it looks up the wrapper by id; if the wrapper is still present, it
 * calls enqueue and stores the returned key in wrapper.taskKey.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.functions.Action;

public final class DownloadStartAction implements Action {
    public final long id;
    public final String url;
    public final String path;
    public final int contentType;
    public final DownloaderImpl downloader;
    public final IDownloader.ProgressListener progressListener;

    /**
     * 添加下载任务行为
     *
     * @param downloader       下载器
     * @param id               wrapper的id
     * @param url              url
     * @param path             保存路径
     * @param contentType      内容类型
     * @param progressListener 进度监听器
     */
    public DownloadStartAction(DownloaderImpl downloader, long id, String url,
                               String path, int contentType, IDownloader.ProgressListener progressListener) {
        this.downloader = downloader;
        this.id = id;
        this.url = url;
        this.path = path;
        this.contentType = contentType;
        this.progressListener = progressListener;
    }

    @Override
    public final void run() {
        synchronized (downloader.wrappers) {
            // 根据id获取wrapper
            DownloaderImpl.DownloadWrapper wraper = downloader.wrappers.get(id);
            // An id no longer in wrappers gets nothing enqueued, so a wrapper removed before this
            // action runs never starts.
            if (wraper != null) {
                // The lock is held across enqueue, so the lookup and the taskKey write are atomic
                // with respect to other code that locks wrappers, such as DownloadDeleter's scan;
                // the completion listener gets both the id and the wrapper.
                wraper.taskKey = downloader.enqueue(url, path, contentType, progressListener,
                        new DownloadCompletionListener(downloader, wraper.id, wraper));
            }
        }
    }
}
