/*
 * Converts an IOException from further down the chain into a RequestIOException that carries the
 * request URL, so the failing request can be identified. An EncryptException is rethrown
 * unchanged, so encryption failures stay distinct from network failures.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.exceptions.EncryptException;
import com.calvenia.datacenter.http.exceptions.RequestIOException;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HttpRequestIOExceptionInterceptor
 * 处理 HTTP IO 失败，并抛出自定义异常
 */
public class HttpRequestIOExceptionInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // The URL is read before proceeding, so the catch block can attach it.
        HttpUrl url = request.url();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            if (e instanceof EncryptException) {
                throw e;
            }
            throw new RequestIOException(url.toString(), e);
        }
    }
}
