/*
 * Wraps a DataBean and is valid only when that data is present and passes DataBean's own checks.
 */
package com.calvenia.centralhub.services.config.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.calvenia.core.IGsonValidator;

@Keep
public class ServerConfigBean implements IGsonValidator {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public boolean isValidFromGson() {
        // A null data short-circuits to false before delegating.
        return data != null && data.isValidFromGson();
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @NonNull
    @Override
    public String toString() {
        return "ServerConfigBean{" +
                "data=" + data +
                '}';
    }
}
