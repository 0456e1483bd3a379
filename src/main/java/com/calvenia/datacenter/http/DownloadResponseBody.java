/*
 * Decorates a ResponseBody so that bytes are counted as the consumer reads them and reported to a
 * Listener, while the length and media type are delegated unchanged. The counting source is built
 * on the first source() call and reused afterwards, so every reader shares one running total and
 * one throttle timestamp.
 */
package com.calvenia.datacenter.http;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.RealBufferedSource;

public class DownloadResponseBody extends ResponseBody {

    public interface Listener {
        void onProgress(long currentSize, long totalSize);
    }

    public final ResponseBody responseBody;
    public final Listener listener;
    public RealBufferedSource bufferedSource;
    /**
     * Starts at 0, so the first read is reported as long as the clock has run 50 ms since boot.
     */
    public long lastNotifyTime;

    public DownloadResponseBody(ResponseBody responseBody, Listener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public final long contentLength() {
        // Can be -1 when the length is unknown; in that case the listener receives -1 as
        // totalSize.
        return responseBody.contentLength();
    }

    @Override
    public final MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public final BufferedSource source() {
        if (bufferedSource == null) {
            BufferedSource source = responseBody.source();
            DownloadResponseBody body = DownloadResponseBody.this;
            bufferedSource = new RealBufferedSource(new ForwardingSource(source) {

                private long totalRead = 0;

                @Override
                public final long read(Buffer buffer, long byteCount) throws IOException {
                    final Listener listener = body.listener;
                    long currentRead = super.read(buffer, byteCount);
                    boolean isFinished = currentRead == -1;
                    // A -1 result marks the end of the stream and adds nothing. For example, reads
                    // of 8192, 8192, 100 and then -1 give totals of 8192, 16384, 16484 and 16484.
                    totalRead += isFinished ? 0 : currentRead;
                    if (listener != null) {
                        // Progress is reported at most every 50 ms, and always once at the end
                        long currentElapsedRealtime = SystemClock.elapsedRealtime();
                        if (currentElapsedRealtime - lastNotifyTime >= 50 || isFinished) {
                            lastNotifyTime = currentElapsedRealtime;
                            listener.onProgress(totalRead, body.responseBody.contentLength());
                        }
                    }
                    return currentRead;
                }
            });
        }
        return bufferedSource;
    }
}
