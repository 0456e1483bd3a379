/*
 * Reply of a coupon check, carrying the discount as a double.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;

@Keep
public class VerifyCouponBean {
    private double discount;

    public double getDiscount() {
        return discount;
    }
}
