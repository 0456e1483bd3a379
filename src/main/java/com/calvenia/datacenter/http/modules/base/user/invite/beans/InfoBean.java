/*
 * Reply of the invite info request: the user's nullable invite code and the number of invited
 * users as an int.
 */
package com.calvenia.datacenter.http.modules.base.user.invite.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class InfoBean {
    @Nullable
    private String invite_code;
    private int invite_num;

    @Nullable
    public String getInvite_code() {
        return invite_code;
    }

    public int getInvite_num() {
        return invite_num;
    }
}
