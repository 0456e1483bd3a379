/*
 * Turns a Retrofit String response into the payload the caller asked for. A non-2xx status fails
 * at once. Otherwise the body is parsed twice: first as the HttpResponseBaseBean envelope, then,
 * only on success, as HttpResponseBean parameterised with type, whose data is returned.
 * Non-success codes are passed to HttpMethods.dispatchResponse and then become an ApiException.
 * parseOrThrow turns every parse failure into the same format-error ApiException and is shared
 * with HttpConverterOptional.
 */
package com.calvenia.datacenter.http;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.IGsonValidator;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.gson.Gsons;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

public class HttpConverter<T> implements IHttpConverter<T> {

    public final Class type;

    public HttpConverter(Class type) {
        this.type = type;
    }

    public interface GsonConverter<T> {
        T parse();
    }

    /**
     * A null result, an object whose IGsonValidator check fails, and a JsonSyntaxException each
     * become one ApiException carrying the format-error message with buildPath() and
     * RESPONSE_CODE_RESPONSE_EXCEPTION. Other exceptions thrown by parse propagate unchanged.
     */
    public static Object parseOrThrow(GsonConverter converter, HttpBuilder builder) throws ApiException {
        try {
            Object v = converter.parse();
            if (v == null) {
                String errorMessage = I18nUtil.format(
                        Utils.getApp().getString(R.string.datacenter_http_response_format_error),
                        builder.buildPath());
                throw new ApiException(errorMessage, HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, null);
            }

            if (v instanceof IGsonValidator && !((IGsonValidator) v).isValidFromGson()) {
                String errorMessage = I18nUtil.format(
                        Utils.getApp().getString(R.string.datacenter_http_response_format_error),
                        builder.buildPath());
                throw new ApiException(errorMessage, HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, null);
            }

            return v;
        } catch (JsonSyntaxException e) {
            String errorMessage = I18nUtil.format(
                    Utils.getApp().getString(R.string.datacenter_http_response_format_error),
                    builder.buildPath());
            throw new ApiException(errorMessage, HttpResponseBaseBean.RESPONSE_CODE_RESPONSE_EXCEPTION, null);
        }
    }

    /**
     * Returns the exception for the caller to throw. Only the not-registered code reparses the
     * body so the exception can carry its data; every other code gets null data. If the reparse
     * fails, a format-error ApiException is thrown instead.
     */
    public static ApiException buildApiException(HttpResponseBaseBean base, String json, HttpBuilder builder)
            throws ApiException {
        Object data = null;
        // Responses with code 107 carry a data payload alongside the error
        if (base.getRet() == HttpResponseBaseBean.RESPONSE_CODE_NOT_REGISTER) {
            HttpResponseBean bean = (HttpResponseBean) parseOrThrow(new GsonBeanParser(json, 1), builder);
            data = bean.getData();
        }

        return new ApiException(HttpResponseBaseBean.getCodeMessage(base.getRet(), base.getMsg()),
                base.getRet(), data);
    }

    @Override
    public final Object convert(Response response, HttpBuilder builder) throws ApiException {
        if (!response.raw().isSuccessful()) {
            // Code 0 marks an HTTP-level failure; for example, a 404 with reason "Not Found" for
            // "/api/user" gives "Not Found[/api/user]".
            throw new ApiException(response.raw().message() + "[" + builder.buildPath() + "]", 0, null);
        }
        String body = (String) response.body();
        HttpResponseBaseBean base = (HttpResponseBaseBean) parseOrThrow(
                new GsonBeanParser(body, 0),
                builder);
        if (base.isSuccess()) {
            HttpResponseBean bean = (HttpResponseBean) parseOrThrow(() -> Gsons.proxyGson.fromJson(body,
                    TypeToken.getParameterized(HttpResponseBean.class, type).getType()), builder);
            return bean.getData();
        }
        // Dispatched before throwing, so HttpMethods sees every non-success code even when the
        // caller handles the error itself.
        HttpMethods.getInstance().dispatchResponse(base.getRet(), body, builder);
        throw buildApiException(base, body, builder);
    }
}
