/*
 * Reply of the h5 credentials request; its single field is a nullable token.
 */
package com.calvenia.datacenter.http.modules.base.user.passport.h5.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class CredentialsBean {
    @Nullable
    private String token;

    @Nullable
    public String getToken() {
        return token;
    }
}
