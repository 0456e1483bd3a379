/*
 * Converts a Retrofit response, given the request's HttpBuilder, into its value, or throws
 * ApiException.
 */
package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.ApiException;

import retrofit2.Response;

public interface IHttpConverter<T> {
    T convert(Response<T> response, HttpBuilder builder) throws ApiException;
}
