/*
 * Reply of the phone code login request; the nullable token is its only field.
 */
package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class LoginByPhoneCodeBean {
    @Nullable
    private String token;

    @Nullable
    public String getToken() {
        return token;
    }
}
