/*
 * Adapts an IHttpConverter into an RxJava Function that turns a Retrofit Response into a converted
 * value, using the stored HttpBuilder. Each kind value runs the same convert call, so the result
 * does not depend on kind.
 */
package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.functions.Function;

import retrofit2.Response;

public final class ConvertResponseFunction implements Function {
    public final HttpBuilder builder;
    public final IHttpConverter converter;
    public final int kind;

    public ConvertResponseFunction(HttpBuilder httpBuilder, IHttpConverter iHttpConverter, int i) {
        kind = i;
        builder = httpBuilder;
        converter = iHttpConverter;
    }

    @Override
    public final Object apply(Object obj) throws ApiException {
        Object convert;
        int i = kind;
        Response response = (Response) obj;
        IHttpConverter iHttpConverter = converter;
        HttpBuilder httpBuilder = builder;
        switch (i) {
            case 0:
                // Calling getClass() on the builder throws NullPointerException before converting
                // if no builder was supplied.
                httpBuilder.getClass();
                convert = iHttpConverter.convert(response, httpBuilder);
                break;
            case 1:
                httpBuilder.getClass();
                convert = iHttpConverter.convert(response, httpBuilder);
                break;
            default:
                httpBuilder.getClass();
                convert = iHttpConverter.convert(response, httpBuilder);
                break;
        }
        return convert;
    }
}
