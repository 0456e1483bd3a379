/*
 * Applies per-request connect, read and write timeouts, in milliseconds, taken from Timeout tags
 * on the request. Each with* call returns a new chain, so the result is reassigned and the final
 * chain is the one that proceeds. A missing tag leaves that timeout as the chain already has it.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpTimeoutInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        Timeout.ConnectTimeout connectTimeout = request.tag(Timeout.ConnectTimeout.class);
        Timeout.ReadTimeout readTimeout = request.tag(Timeout.ReadTimeout.class);
        Timeout.WriteTimeout writeTimeout = request.tag(Timeout.WriteTimeout.class);

        if (connectTimeout != null) {
            chain = chain.withConnectTimeout(connectTimeout.value, TimeUnit.MILLISECONDS);
        }
        if (readTimeout != null) {
            chain = chain.withReadTimeout(readTimeout.value, TimeUnit.MILLISECONDS);
        }
        if (writeTimeout != null) {
            chain = chain.withWriteTimeout(writeTimeout.value, TimeUnit.MILLISECONDS);
        }

        return chain.proceed(request);
    }

    /**
     * Values are in milliseconds. The read, write and connect subclasses have protected
     * no-argument constructors that fix the value at 0. CallTimeout accepts any value but is not
     * read by intercept.
     */
    @SuppressWarnings("unused")
    public abstract static class Timeout {
        public final int value;

        public Timeout(int value) {
            this.value = value;
        }

        @NonNull
        @Override
        public final String toString() {
            return "Timeout{" +
                "value=" + value +
                ", unit=" + TimeUnit.MILLISECONDS +
                '}';
        }

        public static class WriteTimeout extends Timeout {
            protected WriteTimeout() {
                super(0);
            }
        }

        public static class ReadTimeout extends Timeout {
            protected ReadTimeout() {
                super(0);
            }
        }

        public static class ConnectTimeout extends Timeout {
            protected ConnectTimeout() {
                super(0);
            }
        }

        public static class CallTimeout extends Timeout {
            public static CallTimeout create(int value) {
                return new CallTimeout(value);
            }

            public CallTimeout(int value) {
                super(value);
            }
        }
    }
}
