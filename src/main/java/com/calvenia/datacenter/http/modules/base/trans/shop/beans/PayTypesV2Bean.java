/*
 * Lists the payment methods on offer, each with a channel, a type, an optional icon, a name and a
 * title. The pay type is a string, and its known values are the PAY_TYPE constants on the outer
 * class, shared by every method entry. Only the icon is marked nullable; the other strings carry
 * no null annotation either way.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class PayTypesV2Bean {
    private List<PayMethodBean> pay_methods;

    public List<PayMethodBean> getPay_methods() {
        return pay_methods;
    }

    public void setPay_methods(List<PayMethodBean> pay_methods) {
        this.pay_methods = pay_methods;
    }

    /**
     * These are the known pay_type strings. Compare against them with equals, not ==, because
     * strings read from data are not guaranteed to be the same instances as these constants.
     */
    public static final String PAY_TYPE_ALIPAY = "alipay";
    public static final String PAY_TYPE_QQ = "qq";
    public static final String PAY_TYPE_WECHAT = "wechat";
    public static final String PAY_TYPE_UNION_PAY = "union_pay";
    public static final String PAY_TYPE_USDT = "usdt";
    public static final String PAY_TYPE_ERC20 = "erc20";
    public static final String PAY_TYPE_PYUSD = "pyusd";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayType {
    }

    @Keep
    public static class PayMethodBean {
        private String pay_channel;
        private String pay_type;
        /**
         * This is declared nullable, so callers must handle a missing icon, for example by falling
         * back to a default image.
         */
        @Nullable
        private String pay_type_icon;
        private String pay_type_name;
        private String pay_type_title;

        public String getPay_channel() {
            return pay_channel;
        }

        public String getPay_type() {
            return pay_type;
        }

        @Nullable
        public String getPay_type_icon() {
            return pay_type_icon;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getPay_type_title() {
            return pay_type_title;
        }

        public void setPay_channel(String pay_channel) {
            this.pay_channel = pay_channel;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public void setPay_type_icon(@Nullable String pay_type_icon) {
            this.pay_type_icon = pay_type_icon;
        }

        public void setPay_type_name(String pay_type_name) {
            this.pay_type_name = pay_type_name;
        }

        public void setPay_type_title(String pay_type_title) {
            this.pay_type_title = pay_type_title;
        }
    }
}
