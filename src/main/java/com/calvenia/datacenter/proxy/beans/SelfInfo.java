/*
 * Marked deprecated. It holds a nullable token and a nullable InfoBean for one user, and both stay
 * null until their setters run.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/**
 * description 某用户的相关信息
 */
@Deprecated
@Keep
public final class SelfInfo {

    private @Nullable String mToken;
    private @Nullable InfoBean mInfo;

    public @Nullable InfoBean getInfo() {
        return mInfo;
    }

    public @Nullable String getToken() {
        return mToken;
    }

    public void setInfo(@Nullable InfoBean info) {
        this.mInfo = info;
    }

    public void setToken(@Nullable String token) {
        this.mToken = token;
    }

}
