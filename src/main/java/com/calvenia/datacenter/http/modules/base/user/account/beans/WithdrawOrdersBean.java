/*
 * Models a list of withdrawal orders, where each order records an amount, an optional coin count,
 * a numeric state, a time and a trade number. The outer bean only wraps the list, and the nested
 * OrderBean holds each entry's fields plus the state constants with their lint annotation. Both
 * classes are marked @Keep, so shrinking keeps them and their members.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class WithdrawOrdersBean {
    /**
     * Null until setOrders is called, since the field has no initializer.
     */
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
         * A primitive double, so an order with no amount reads as 0.0, not as absent.
         */
        private double amount;

        /**
         * Boxed so that null can mean no coin count, which is distinct from a count of 0.
         */
        @Nullable
        private Double coin_num;

        /**
         * Holds one of STATE_WITHDRAWING, STATE_WITHDRAW_SUCCESS or STATE_WITHDRAW_CANCELED (0, 1
         * or 2), but the int field itself does not enforce that range.
         */
        private int state;

        private long time;

        private String trade_no;

        public double getAmount() {
            return amount;
        }

        @Nullable
        public Double getCoin_num() {
            return coin_num;
        }

        public int getState() {
            return state;
        }

        public long getTime() {
            return time;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setCoin_num(@Nullable Double coin_num) {
            this.coin_num = coin_num;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        /**
         * With SOURCE retention this annotation exists only for lint checks at compile time and is
         * absent from the compiled class.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({STATE_WITHDRAWING, STATE_WITHDRAW_SUCCESS, STATE_WITHDRAW_CANCELED})
        public @interface State {
        }

        public static final int STATE_WITHDRAWING = 0;

        public static final int STATE_WITHDRAW_SUCCESS = 1;

        public static final int STATE_WITHDRAW_CANCELED = 2;

    }
}
