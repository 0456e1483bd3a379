/*
 * Keeps HttpMethods.serverTimeOffset in step with the server clock, using the millisecond
 * timestamp header on each response.
 */
package com.calvenia.datacenter.http;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 同步服务器时间的拦截器
 */
public class HttpServerTimeInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        long begin = SystemClock.elapsedRealtime();
        Response response = chain.proceed(chain.request());
        String timestampString = response.headers().get("timestamp");
        if (timestampString != null) {
            long serverMillis = 0;
            try {
                serverMillis = Long.parseLong(timestampString);
            } catch (NumberFormatException ignored) {
            }
            // Values that are not numbers, and zero or negative ones, leave the stored offset
            // unchanged.
            if (serverMillis > 0) {
                long end = SystemClock.elapsedRealtime();
                // 修正 HTTP 请求往返耗时的一半
                serverMillis += (end - begin) / 2;
                // For example, with begin 1000, end 1400 and header 5000000, half the round trip
                // gives 5000200, and the stored offset is 4998800.
                HttpMethods.getInstance().serverTimeOffset = serverMillis - end;
            }
        }
        return response;
    }
}
