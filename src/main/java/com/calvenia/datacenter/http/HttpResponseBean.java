/*
 * Typed reply envelope that adds a nullable data payload to the base code and message. Validation
 * is handed down to the payload when the payload itself implements IGsonValidator.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.core.IGsonValidator;

@Keep
@SuppressWarnings("unused")
public class HttpResponseBean<T> extends HttpResponseBaseBean implements IGsonValidator {
    @Nullable
    private T data;

    @Nullable
    public T getData() {
        return data;
    }

    public void setData(@Nullable T data) {
        this.data = data;
    }

    @Override
    public boolean isValidFromGson() {
        // A null payload, or one that does not implement IGsonValidator such as a String, counts
        // as valid.
        return !(data instanceof IGsonValidator) || ((IGsonValidator) data).isValidFromGson();
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "HttpResponseBean{" +
            "data=" + data +
            '}';
    }
}
