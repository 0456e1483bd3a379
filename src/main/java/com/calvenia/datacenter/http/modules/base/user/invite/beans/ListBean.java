/*
 * Reply listing invited users. Each UserBean has a nullable account and a register time stored as
 * a long.
 */
package com.calvenia.datacenter.http.modules.base.user.invite.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import java.util.List;

@Keep
public class ListBean {
    private List<UserBean> users;

    public List<UserBean> getUsers() {
        return users;
    }

    /**
     * Kept like the outer class, so its field names still match the reply keys.
     */
    @Keep
    public static class UserBean {
        @Nullable
        private String account;
        private long register_time;

        @Nullable
        public String getAccount() {
            return account;
        }

        public long getRegister_time() {
            return register_time;
        }
    }
}
