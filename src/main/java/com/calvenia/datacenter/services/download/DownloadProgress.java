package com.calvenia.datacenter.services.download;

import com.calvenia.datacenter.http.DownloadResponseBody;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadProgress {

    private DownloadProgress() {
    }

    /**
     * Forwards progress until done is set at the end of the request, so late reports are dropped.
     */
    public static final class GuardedListener implements DownloadResponseBody.Listener {
        public final AtomicBoolean done;
        public final DownloadResponseBody.Listener listener;

        public GuardedListener(AtomicBoolean done, DownloadResponseBody.Listener listener) {
            this.done = done;
            this.listener = listener;
        }

        @Override
        public final void onProgress(long currentSize, long totalSize) {
            if (!done.get()) {
                listener.onProgress(currentSize, totalSize);
            }
        }
    }
}
