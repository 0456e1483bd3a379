/*
 * Describes plans in three layers: a base plan with its limits and settings, a priced plan that
 * adds a price, and a goods plan that adds an optional original price and label. The top-level
 * list holds the goods layer, while orders in OrdersBean use the priced layer. In each layer,
 * equals first requires exactly the same class, then defers to the parent, then checks its own
 * fields. hashCode folds in the parent hash the same way, so equal objects always share a hash.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class PlansBean {

    private List<PlanGoodsBean> plans;

    public List<PlanGoodsBean> getPlans() {
        return plans;
    }

    public void setPlans(List<PlanGoodsBean> plans) {
        this.plans = plans;
    }

    @Keep
    public static class PlanBean {

        /**
         * These are the known values for type; Type below only marks this set in source.
         */
        public static final String TYPE_DEFAULT = "default";
        public static final String TYPE_TIME = "time";
        public static final String TYPE_BANDWIDTH = "bandwidth";
        public static final String TYPE_TABP = "tabp";


        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        private long product_id;
        private String name;
        private String type;
        private long time;
        private long bandwidth;
        /**
         * class is a Java keyword, so the field is named clazz and Gson maps it to the JSON key
         * "class".
         */
        @SerializedName("class")
        private int clazz;
        private long class_time;
        private int node_group;
        private double speed_limit;
        private int ip_limit;

        public long getBandwidth() {
            return bandwidth;
        }

        public long getClass_time() {
            return class_time;
        }

        public int getClazz() {
            return clazz;
        }

        public int getIp_limit() {
            return ip_limit;
        }

        public String getName() {
            return name;
        }

        public int getNode_group() {
            return node_group;
        }

        public long getProduct_id() {
            return product_id;
        }

        public double getSpeed_limit() {
            return speed_limit;
        }

        public long getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public void setBandwidth(long bandwidth) {
            this.bandwidth = bandwidth;
        }

        public void setClass_time(long class_time) {
            this.class_time = class_time;
        }

        public void setClazz(int clazz) {
            this.clazz = clazz;
        }

        public void setIp_limit(int ip_limit) {
            this.ip_limit = ip_limit;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNode_group(int node_group) {
            this.node_group = node_group;
        }

        public void setProduct_id(long product_id) {
            this.product_id = product_id;
        }

        public void setSpeed_limit(double speed_limit) {
            this.speed_limit = speed_limit;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            // The exact class check means a PlanBean never equals a subclass instance with the
            // same fields, which keeps equals symmetric across the three layers.
            if (o == null || getClass() != o.getClass()) return false;
            PlanBean planBean = (PlanBean) o;
            // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from
            // -0.0, which matches how the boxed Double behaves in hashCode.
            return product_id == planBean.product_id
                    && time == planBean.time
                    && bandwidth == planBean.bandwidth
                    && clazz == planBean.clazz
                    && class_time == planBean.class_time
                    && node_group == planBean.node_group
                    && Double.compare(speed_limit, planBean.speed_limit) == 0
                    && ip_limit == planBean.ip_limit
                    && Objects.equals(name, planBean.name)
                    && Objects.equals(type, planBean.type);
        }

        @Override
        public int hashCode() {
            // This hashes exactly the fields that equals compares, so any two equal plans get the
            // same hash.
            return Objects.hash(product_id, name, type, time, bandwidth, clazz, class_time, node_group, speed_limit, ip_limit);
        }
    }

    @Keep
    public static class PlanPriceBean extends PlanBean {

        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // For example, two priced plans with identical base fields but prices 9.9 and 12.0
            // pass super.equals, then fail the price check and are unequal.
            if (!super.equals(o)) return false;
            PlanPriceBean that = (PlanPriceBean) o;
            return Double.compare(that.price, price) == 0;
        }

        @Override
        public int hashCode() {
            // Seeding with the parent's hash means both the base fields and the price feed into
            // the result.
            return Objects.hash(super.hashCode(), price);
        }
    }

    @Keep
    public static class PlanGoodsBean extends PlanPriceBean {
        /**
         * This is boxed so it can be null; Objects.equals in equals treats two nulls as equal.
         */
        @Nullable
        private Double original_price;
        @Nullable
        private String label;

        @Nullable
        public String getLabel() {
            return label;
        }

        @Nullable
        public Double getOriginal_price() {
            return original_price;
        }

        public void setLabel(@Nullable String label) {
            this.label = label;
        }

        public void setOriginal_price(@Nullable Double original_price) {
            this.original_price = original_price;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PlanGoodsBean that = (PlanGoodsBean) o;
            // Objects.equals handles a null on either side: two null labels match, but a null and
            // a non-null label do not.
            return Objects.equals(original_price, that.original_price) && Objects.equals(label, that.label);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), original_price, label);
        }
    }
}
