/*
 * Holds Shop, a marker annotation kept only in source and dropped at compile time.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("unused")
public class Api {
    @Retention(RetentionPolicy.SOURCE)
    public @interface Shop {
    }
}
