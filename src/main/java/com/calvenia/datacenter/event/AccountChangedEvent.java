/*
 * Immutable event holding one AccountInfoBean, fixed at construction and exposed as a public final
 * field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

public class AccountChangedEvent {
    public final AccountInfoBean account;

    public AccountChangedEvent(AccountInfoBean account) {
        this.account = account;
    }
}
