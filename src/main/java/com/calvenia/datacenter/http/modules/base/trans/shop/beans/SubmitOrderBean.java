package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;

/**
 * gateway_pay_price <= 0 means the order was paid in full from the balance.
 */
@Keep
public class SubmitOrderBean {
    private long invoice_id;
    private double gateway_pay_price;

    public long getInvoice_id() {
        return invoice_id;
    }

    public double getGateway_pay_price() {
        return gateway_pay_price;
    }
}
