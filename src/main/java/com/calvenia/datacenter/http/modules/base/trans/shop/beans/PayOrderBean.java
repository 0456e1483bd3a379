/*
 * Holds three payment values: whether an outside payment step is needed, which numbered open-pay
 * type applies, and a pay session string. All three are plain fields with getters and setters.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class PayOrderBean {
    @SuppressWarnings("unused")
    public static final int OPEN_PAY_TYPE_NONE = 0;
    @SuppressWarnings("unused")
    public static final int OPEN_PAY_TYPE_APP = 1;
    @SuppressWarnings("unused")
    public static final int OPEN_PAY_TYPE_URL = 2;
    @SuppressWarnings("unused")
    public static final int OPEN_PAY_TYPE_FORM = 3;
    @SuppressWarnings("unused")
    public static final int OPEN_PAY_TYPE_QR_CODE = 4;
    @SuppressWarnings("unused")
    public static final int OPEN_PAY_TYPE_QR_CODE_IMG = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface OpenPayType {
    }


    /**
     * A boolean getter takes the is prefix, so this field is read through isNeed_out_pay.
     */
    private boolean need_out_pay;
    private int open_pay_type;
    private String pay_session;

    public int getOpen_pay_type() {
        return open_pay_type;
    }

    public String getPay_session() {
        return pay_session;
    }

    public boolean isNeed_out_pay() {
        return need_out_pay;
    }

    public void setNeed_out_pay(boolean need_out_pay) {
        this.need_out_pay = need_out_pay;
    }

    public void setOpen_pay_type(int open_pay_type) {
        this.open_pay_type = open_pay_type;
    }

    public void setPay_session(String pay_session) {
        this.pay_session = pay_session;
    }
}
