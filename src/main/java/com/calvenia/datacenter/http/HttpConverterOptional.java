/*
 * Works like HttpConverter but wraps the payload in Optional, so a success with null data still
 * emits a value, since an RxJava 2 Single cannot emit null. The envelope is parsed with
 * GsonBeanParser argument 2 rather than the 0 that HttpConverter uses.
 */
package com.calvenia.datacenter.http;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.gson.Gsons;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

public final class HttpConverterOptional<T> implements IHttpConverter {

    public final Class type;

    public HttpConverterOptional(Class type) {
        this.type = type;
    }

    @Override
    public final Object convert(Response response, HttpBuilder builder) throws ApiException {
        if (!response.raw().isSuccessful()) {
            throw new ApiException(response.raw().message() + "[" + builder.buildPath() + "]",
                    0, null);
        }

        String body = (String) response.body();
        HttpResponseBaseBean base = (HttpResponseBaseBean) HttpConverter.parseOrThrow(new GsonBeanParser(body, 2), builder);
        if (base.isSuccess()) {
            HttpResponseBean bean = (HttpResponseBean) HttpConverter.parseOrThrow(() -> Gsons.proxyGson.fromJson(body,
                    TypeToken.getParameterized(HttpResponseBean.class, type).getType()), builder);
            Object data = bean.getData();
            // For example, null data gives Optional.EMPTY, and a parsed object gives a new
            // Optional holding it.
            return data == null ? Optional.EMPTY : new Optional<>(data);
        }
        HttpMethods.getInstance().dispatchResponse(base.getRet(), body, builder);
        throw HttpConverter.buildApiException(base, body, builder);
    }
}
