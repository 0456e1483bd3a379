/*
 * Wraps an OkHttp RequestBody so that bytes are counted while they are written, with progress
 * reported to a Listener. Length and content type come from the wrapped body. writeTo sends the
 * wrapped body's output through a CountingSink, which throttles progress callbacks to one per 50
 * ms but always reports completion.
 */
package com.calvenia.datacenter.http;

import android.os.SystemClock;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class UploadRequestBody extends RequestBody {

    public final RequestBody body;
    public final Listener listener;
    /**
     * This field is shared by every CountingSink made from this body and is volatile, so a
     * timestamp written on one thread is seen on another. It starts at 0, so the first write
     * reports progress.
     */
    public volatile long lastUpdateTime = 0;

    public UploadRequestBody(RequestBody body, Listener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws java.io.IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws java.io.IOException {
        // If contentLength() returns -1 for an unknown length, bytesWritten never equals
        // totalBytes, and only the 50 ms interval triggers reports.
        final CountingSink countingSink = new CountingSink(sink, body.contentLength());
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through CountingSink, so the final count reaches
        // the listener before writeTo returns.
        bufferedSink.flush();
    }

    @Override
    public boolean isOneShot() {
        // Returning false lets OkHttp write the body again, for example on a retry. Each write
        // gets a new CountingSink whose count starts at zero.
        return false;
    }

    public interface Listener {

        void onProgress(long progress, long total);
    }

    public final class CountingSink extends ForwardingSink {

        public final long totalBytes;
        public long bytesWritten = 0L;

        public CountingSink(BufferedSink sink, long totalBytes) {
            super(sink);
            this.totalBytes = totalBytes;
        }

        @Override
        public void write(Buffer source, long byteCount) throws java.io.IOException {
            super.write(source, byteCount);
            // For example, a 1000-byte body written as 400, 400 and 200 bytes always ends by
            // reporting 1000 of 1000, because the completion check skips the 50 ms wait.
            bytesWritten += byteCount;
            if (listener != null) {
                long currentTime = SystemClock.elapsedRealtime();
                // Report at most every 50 ms, but always report completion
                if (currentTime - lastUpdateTime >= 50L || bytesWritten == totalBytes) {
                    lastUpdateTime = currentTime;
                    listener.onProgress(bytesWritten, totalBytes);
                }
            }
        }
    }
}
