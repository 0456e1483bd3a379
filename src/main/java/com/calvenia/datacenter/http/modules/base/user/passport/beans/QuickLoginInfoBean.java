package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;

/**
 * The reply of quickLoginInfo: url is the logged-in web page the Mine page opens.
 */
@Keep
public class QuickLoginInfoBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
