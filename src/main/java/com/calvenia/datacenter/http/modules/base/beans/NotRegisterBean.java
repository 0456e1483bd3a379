package com.calvenia.datacenter.http.modules.base.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

/**
 * data of a 107 (not registered) reply: the token that third-party registration sends back.
 */
@Keep
public class NotRegisterBean {
    @Nullable
    private String token;

    @Nullable
    public String getToken() {
        return token;
    }
}
