/*
 * Holds a list of orders, each recording its prices, coupon, invoice and payment state,
 * timestamps, the purchased plan and a trade number. Order status and invoice status are plain
 * strings, and their known values are listed as constants here. The empty annotations only mark
 * those sets in source. The plan uses the priced plan type from PlansBean, so orders share that
 * class's fields and equality rules. Every member is a plain getter or setter with no checks.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class OrdersBean {
    private List<OrderBean> orders;

    public List<OrderBean> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderBean> orders) {
        this.orders = orders;
    }

    @Keep
    public static class OrderBean {
        /**
         * Invoice states are one unpaid value, three paid_ variants and a cancelled value.
         */
        public static final String INVOICE_STATUS_UNPAID = "unpaid";
        public static final String INVOICE_STATUS_PAID_ADMIN = "paid_admin";
        public static final String INVOICE_STATUS_PAID_BALANCE = "paid_balance";
        public static final String INVOICE_STATUS_PAID_GATEWAY = "paid_gateway";
        public static final String INVOICE_STATUS_CANCELLED = "cancelled";

        @Retention(RetentionPolicy.SOURCE)
        public @interface InvoiceStatus {
        }

        /**
         * CANCELLED holds the same string as INVOICE_STATUS_CANCELLED, so a plain string
         * comparison cannot tell which of the two sets a value came from.
         */
        public static final String STATUS_PENDING_PAYMENT = "pending_payment";
        public static final String STATUS_PENDING_ACTIVATION = "pending_activation";
        public static final String STATUS_ACTIVATED = "activated";
        public static final String STATUS_CARRIED = "carried";
        public static final String STATUS_EXPIRED = "expired";
        public static final String CANCELLED = "cancelled";

        @Retention(RetentionPolicy.SOURCE)
        public @interface Status {
        }

        /**
         * Money amounts are doubles, so sums built from them can carry binary rounding error;
         * compare them with a tolerance rather than ==.
         */
        private double balance_pay_price;
        /**
         * May be null, so callers must check it before use.
         */
        @Nullable
        private String coupon_code;
        private double coupon_pay_price;
        private long create_time;
        private long invoice_id;
        /**
         * This is boxed so it can be null, the only way this bean can show that no pay time
         * exists; the primitive create_time, by contrast, defaults to 0.
         */
        @Nullable
        private Long invoice_pay_time;
        private String invoice_status;
        private long order_id;
        /**
         * Because this uses the priced plan class, two orders' plans can be compared with its
         * equals, which covers every plan field plus the price.
         */
        private PlansBean.PlanPriceBean plan;
        private double price;
        private String shop;
        private String status;
        private String trade_no;

        public double getBalance_pay_price() {
            return balance_pay_price;
        }

        @Nullable
        public String getCoupon_code() {
            return coupon_code;
        }

        public double getCoupon_pay_price() {
            return coupon_pay_price;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getInvoice_id() {
            return invoice_id;
        }

        @Nullable
        public Long getInvoice_pay_time() {
            return invoice_pay_time;
        }

        public String getInvoice_status() {
            return invoice_status;
        }

        public long getOrder_id() {
            return order_id;
        }

        public PlansBean.PlanPriceBean getPlan() {
            return plan;
        }

        public double getPrice() {
            return price;
        }

        public String getShop() {
            return shop;
        }

        public String getStatus() {
            return status;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public void setBalance_pay_price(double balance_pay_price) {
            this.balance_pay_price = balance_pay_price;
        }

        public void setCoupon_code(@Nullable String coupon_code) {
            this.coupon_code = coupon_code;
        }

        public void setCoupon_pay_price(double coupon_pay_price) {
            this.coupon_pay_price = coupon_pay_price;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setInvoice_id(long invoice_id) {
            this.invoice_id = invoice_id;
        }

        public void setInvoice_pay_time(@Nullable Long invoice_pay_time) {
            this.invoice_pay_time = invoice_pay_time;
        }

        public void setInvoice_status(String invoice_status) {
            this.invoice_status = invoice_status;
        }

        public void setOrder_id(long order_id) {
            this.order_id = order_id;
        }

        public void setPlan(PlansBean.PlanPriceBean plan) {
            this.plan = plan;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setShop(String shop) {
            this.shop = shop;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }
    }
}
