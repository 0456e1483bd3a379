/*
 * Carries a single wallet address string that may be null, read and written through a getter and
 * setter, with @Keep preserving the class through shrinking.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class WalletBean {

    @Nullable
    private String wallet_address;

    @Nullable
    public String getWallet_address() {
        return wallet_address;
    }

    public void setWallet_address(@Nullable final String value) {
        wallet_address = value;
    }
}
