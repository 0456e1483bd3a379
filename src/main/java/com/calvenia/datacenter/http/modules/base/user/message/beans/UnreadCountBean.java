package com.calvenia.datacenter.http.modules.base.user.message.beans;

import androidx.annotation.Keep;

/**
 * Reply of the unread-message count request read by MessageManager.
 */
@Keep
public class UnreadCountBean {
    private int count;

    public int getCount() {
        return count;
    }
}
