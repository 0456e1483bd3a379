/*
 * Carries a list of coupons, each with a code, a type, a value, product limits, a description and
 * an expiry time. The outer class is a plain holder. The nested coupon class can also be written
 * to an Android Parcel and rebuilt from it, so a coupon can be passed between Android components.
 * Writing and reading follow the same fixed field order. @Keep stops shrinking tools from removing
 * or renaming either class.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

@Keep
public class CouponsBean {
    private List<CouponBean> coupons;

    public List<CouponBean> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponBean> coupons) {
        this.coupons = coupons;
    }

    @Keep
    public static class CouponBean implements Parcelable {
        /**
         * These are the known values for coupon_type; Type below has no members and only marks
         * this set in source.
         */
        public static final String TYPE_PERCENTAGE = "percentage";
        public static final String TYPE_FIXED = "fixed";

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        private String coupon_code;
        private String coupon_type;
        private double coupon_value;
        /**
         * Can be null when set through the setter, but a coupon rebuilt from a Parcel always holds
         * a non-null list object.
         */
        private List<Long> products_limit;
        private String desc;
        private long expire_time;

        public String getCoupon_code() {
            return coupon_code;
        }

        public String getCoupon_type() {
            return coupon_type;
        }

        public double getCoupon_value() {
            return coupon_value;
        }

        public String getDesc() {
            return desc;
        }

        public long getExpire_time() {
            return expire_time;
        }

        public List<Long> getProducts_limit() {
            return products_limit;
        }

        public void setCoupon_code(String coupon_code) {
            this.coupon_code = coupon_code;
        }

        public void setCoupon_type(String coupon_type) {
            this.coupon_type = coupon_type;
        }

        public void setCoupon_value(double coupon_value) {
            this.coupon_value = coupon_value;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setExpire_time(long expire_time) {
            this.expire_time = expire_time;
        }

        public void setProducts_limit(@Nullable List<Long> products_limit) {
            this.products_limit = products_limit;
        }

        @Override
        public int describeContents() {
            // No file descriptors or other special objects are written, so the content flags are
            // zero.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.coupon_code);
            dest.writeString(this.coupon_type);
            dest.writeDouble(this.coupon_value);
            dest.writeList(this.products_limit);
            dest.writeString(this.desc);
            dest.writeLong(this.expire_time);
        }

        private CouponBean(@NonNull Parcel in) {
            this.coupon_code = in.readString();
            this.coupon_type = in.readString();
            this.coupon_value = in.readDouble();
            this.products_limit = new ArrayList<>();
            // Passing the Long class loader and element class lets the compat helper use the typed
            // list read on platforms that offer it.
            ParcelCompat.readList(in, this.products_limit, Long.class.getClassLoader(), Long.class);
            this.desc = in.readString();
            this.expire_time = in.readLong();
        }

        /**
         * Android finds this static field by name to rebuild coupons from a Parcel; it is the only
         * caller of the private constructor.
         */
        public static final Parcelable.Creator<CouponBean> CREATOR = new Creator<CouponBean>() {
            @Override
            public CouponBean createFromParcel(Parcel source) {
                return new CouponBean(source);
            }

            @Override
            public CouponBean[] newArray(int size) {
                return new CouponBean[size];
            }
        };
    }
}
