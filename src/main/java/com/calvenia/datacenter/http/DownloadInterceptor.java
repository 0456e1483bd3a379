/*
 * Wraps the response body in a progress-reporting DownloadResponseBody when the request carries a
 * Listener tag; all other responses pass through untouched.
 */
package com.calvenia.datacenter.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadInterceptor implements Interceptor {

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The body is not read here, so progress is reported later, as the caller consumes the
        // stream.
        Response response = chain.proceed(request);
        DownloadResponseBody.Listener listener = request.tag(DownloadResponseBody.Listener.class);
        if (listener == null) {
            return response;
        }
        Response.Builder builder = response.newBuilder();
        builder.body(new DownloadResponseBody(response.body(), listener));
        return builder.build();
    }
}
