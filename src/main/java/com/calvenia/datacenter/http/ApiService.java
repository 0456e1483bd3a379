/*
 * Declares the Retrofit endpoints that requests in this package go through: HEAD, plain POST,
 * raw-body POST, form POST, GET and a streamed download. Each method takes its target through @Url
 * and its per-call options as @Tag parameters. Retrofit attaches each tag to the OkHttp Request
 * keyed by the parameter's class, and CallFactoryProxy and the interceptors later look them up
 * with request.tag(SomeClass.class). Passing null for a tag leaves that option unset, so the
 * client's defaults apply. Results come back as RxJava Singles wrapping the full Retrofit
 * Response, so the caller sees the status and headers as well as the body.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.Nullable;

import io.reactivex.Single;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * The seven leading tag parameters appear in the same order in every method. Because tags are
 * keyed by type, their order only affects readability, but removing one takes that option away
 * from the method.
 */
public interface ApiService {

    /**
     * Returns Response<Void>, so only the status line and headers are kept; there is no
     * authorization parameter here.
     */
    @HEAD
    Single<Response<Void>> head(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
                                @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
                                @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
                                @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
                                @Tag @Nullable HttpAPIV2Interceptor.APIV2 apiV2,
                                @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
                                @Tag @Nullable HttpHeaderInterceptor.Header header,
                                @Url String url);

    @POST
    Single<Response<String>> post(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
                                  @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
                                  @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
                                  @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
                                  @Tag @Nullable HttpAPIV2Interceptor.APIV2 apiV2,
                                  @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
                                  @Tag @Nullable HttpHeaderInterceptor.Header header,
                                  @Header("authorization") String authorization,
                                  @Url String url);

    /**
     * Sends the given RequestBody unchanged, with its own content type; this variant has no
     * authorization parameter.
     */
    @POST
    Single<Response<String>> postBody(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
                                      @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
                                      @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
                                      @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
                                      @Tag @Nullable HttpAPIV2Interceptor.APIV2 apiV2,
                                      @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
                                      @Tag @Nullable HttpHeaderInterceptor.Header header,
                                      @Url String url,
                                      @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Single<Response<String>> postForm(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
                                      @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
                                      @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
                                      @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
                                      @Tag @Nullable HttpAPIV2Interceptor.APIV2 apiV2,
                                      @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
                                      @Tag @Nullable HttpHeaderInterceptor.Header header,
                                      @Header("authorization") String authorization,
                                      @Url String url,
                                      @FieldMap HashMap<String, Object> params);

    /**
     * GET has no body and no authorization parameter, so any query must already be part of url.
     */
    @GET
    Single<Response<String>> get(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
                                  @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
                                  @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
                                  @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
                                  @Tag @Nullable HttpAPIV2Interceptor.APIV2 apiV2,
                                  @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
                                  @Tag @Nullable HttpHeaderInterceptor.Header header,
                                  @Url String url);

    @Headers("Accept-Encoding: identity")
    @Streaming
    @GET
    Single<Response<ResponseBody>> download(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout,
                                             @Tag @Nullable HttpTimeoutInterceptor.Timeout.ConnectTimeout connectTimeout,
                                             @Tag @Nullable HttpTimeoutInterceptor.Timeout.ReadTimeout readTimeout,
                                             @Tag @Nullable HttpTimeoutInterceptor.Timeout.WriteTimeout writeTimeout,
                                             @Tag @Nullable HttpAPIV2Interceptor.APIV2 apiV2,
                                             @Tag @Nullable HttpCryptoInterceptor.Crypto crypto,
                                             @Tag @Nullable HttpHeaderInterceptor.Header header,
                                             @Tag @Nullable DownloadResponseBody.Listener listener,
                                             @Url String url);
}
