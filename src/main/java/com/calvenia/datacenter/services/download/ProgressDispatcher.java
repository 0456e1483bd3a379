/*
 * Receives byte progress from a download response body for one URL and forwards it to each
 * non-null progress listener of that URL's task in downloader.tasks. Once the task has been
 * removed from the map, updates are dropped.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;
import com.calvenia.datacenter.http.DownloadResponseBody;

import java.util.LinkedList;
import java.util.List;

public final class ProgressDispatcher implements DownloadResponseBody.Listener {
    public final String url;
    public final DownloaderImpl downloader;

    /**
     * 下载进度分发器
     *
     * @param downloader 下载器
     * @param url        url
     */
    public ProgressDispatcher(DownloaderImpl downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    public final void onProgress(long total, long bytesReceived) {
        // The lock is held through the listener calls, so a task cannot be removed from tasks
        // while its progress is being sent; a slow listener delays every other user of the tasks
        // lock.
        synchronized (downloader.tasks) {
            DownloadingTask taskInfo = downloader.tasks.get(url);
            if (taskInfo != null) {
                // 获取所有进度监听，然后分发事件
                List<IDownloader.ProgressListener> listenerList = new LinkedList<>();
                for (DownloadingTask.DownloadingTaskBlock block : taskInfo.blocks.values()) {
                    if (block.progressListener != null) {
                        listenerList.add(block.progressListener);
                    }
                }
                for (IDownloader.ProgressListener listener : listenerList) {
                    listener.onProgress(total, bytesReceived);
                }
            }
        }
    }
}
