/*
 * Declares one Retrofit GET whose full URL, headers and query parameters are given per call, with
 * a timeout carried as the tag.
 */
package com.calvenia.vpn.manager.clash.http;

import androidx.annotation.Nullable;

import com.calvenia.datacenter.http.HttpTimeoutInterceptor;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Tag;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Because it returns a Response, Retrofit delivers a non-2xx reply as a value rather than as
     * an error.
     */
    @GET
    Single<Response<String>> get(@Tag @Nullable HttpTimeoutInterceptor.Timeout.CallTimeout callTimeout, @Url String url, @HeaderMap @Nullable Map<String, String> headers, @QueryMap @Nullable Map<String, String> queries);
}
