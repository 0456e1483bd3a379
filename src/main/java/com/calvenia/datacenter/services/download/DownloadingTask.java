/*
 * Holds the state of one running download, shared by every request for its URL. It keeps a map of
 * blocks, each pairing one requester's progress and completion listeners, along with the Single
 * observer driving the download and a content type. ProgressDispatcher reads the blocks for
 * progress. When the task leaves the downloader's tasks map, DownloadStarter and DownloadDeleter
 * use getCompletionListeners to notify each requester.
 */
package com.calvenia.datacenter.services.download;

import com.calvenia.centralhub.services.IDownloader;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.LinkedList;

public class DownloadingTask {
    public static class DownloadingTaskBlock {
        public final IDownloader.ProgressListener progressListener;
        public final IDownloader.CompletionListener completionListener;

        public DownloadingTaskBlock(IDownloader.ProgressListener progressListener, IDownloader.CompletionListener completionListener) {
            this.progressListener = progressListener;
            this.completionListener = completionListener;
        }
    }

    /**
     * The map has no locking of its own; ProgressDispatcher reads it while holding the
     * downloader.tasks lock.
     */
    public final HashMap<Long, DownloadingTaskBlock> blocks = new HashMap<>();

    @NotNull
    public final ConsumerSingleObserver<?> observer;

    /**
     * Starts at 1; the class itself never reads or changes it.
     */
    public long nextId = 1;

    public final int type;

    public DownloadingTask(@NotNull ConsumerSingleObserver observer, int type) {
        this.observer = observer;
        this.type = type;
    }

    /**
     * Builds a new list on each call, one entry per block in HashMap order, so a null completion
     * listener appears as a null entry.
     */
    public final LinkedList<IDownloader.CompletionListener> getCompletionListeners() {
        LinkedList<IDownloader.CompletionListener> result = new LinkedList<>();
        for (DownloadingTaskBlock block : blocks.values()) {
            result.add(block.completionListener);
        }
        return result;
    }
}
