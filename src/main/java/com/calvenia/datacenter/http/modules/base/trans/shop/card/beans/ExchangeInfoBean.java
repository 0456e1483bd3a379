/*
 * Holds an on/off flag and an optional description text, exposed through plain getters and
 * setters; @Keep stops code shrinking from removing or renaming the class and its members.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class ExchangeInfoBean {

    private boolean open;

    /**
     * Null when no description is present, so callers must check before using it.
     */
    @Nullable
    private String desc;

    @Nullable
    public String getDesc() {
        return desc;
    }

    public boolean isOpen() {
        return open;
    }

    public void setDesc(@Nullable final String value) {
        desc = value;
    }

    public void setOpen(final boolean value) {
        open = value;
    }
}
