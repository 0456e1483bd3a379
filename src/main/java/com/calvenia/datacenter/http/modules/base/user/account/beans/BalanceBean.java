/*
 * Reply carrying the account balance as a double amount.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import androidx.annotation.Keep;

@Keep
public class BalanceBean {
    private double balance;

    public double getBalance() {
        return balance;
    }
}
