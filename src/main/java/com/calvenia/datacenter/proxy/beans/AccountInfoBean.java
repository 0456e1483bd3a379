/*
 * Holds a snapshot of an account plan copied from an InfoBean, plus checks that decide whether the
 * plan is still usable. Used traffic is u plus d, measured against transfer_enable. Time is
 * expire_time_v2 compared with the server time from CommonRepository, and billing_type chooses
 * which of these checks isVIPValid applies. equals and hashCode cover all seven fields, so two
 * snapshots are equal only when every value matches.
 */
package com.calvenia.datacenter.proxy.beans;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.CommonRepository;

import java.util.Objects;

@Keep
public class AccountInfoBean {

    private int node_class;
    private int node_group;
    /**
     * 套餐到期时间（-1表示永久套餐）
     */
    private long expire_time_v2;
    /**
     * 已用流量（u + d 为总用量）
     */
    private long u;
    /**
     * 已用流量（u + d 为总用量）
     */
    private long d;
    /**
     * 套餐总流量
     */
    private long transfer_enable;
    /**
     * 计费类型（0，只看有效期；1，只看流量；其他，两者都看）
     */
    private int billing_type;

    /**
     * Copies each of the seven fields by its getter, so beanV2 must not be null. Adding a field
     * means adding it here, in equals, in hashCode and in toString.
     */
    public static AccountInfoBean fromInfo(InfoBean beanV2) {
        AccountInfoBean bean = new AccountInfoBean();
        bean.setNode_class(beanV2.getNode_class());
        bean.setNode_group(beanV2.getNode_group());
        bean.setExpire_time_v2(beanV2.getExpire_time_v2());
        bean.setU(beanV2.getU());
        bean.setD(beanV2.getD());
        bean.setTransfer_enable(beanV2.getTransfer_enable());
        bean.setBilling_type(beanV2.getBilling_type());
        return bean;
    }

    public long getD() {
        return d;
    }

    public int getBilling_type() {
        return billing_type;
    }

    public long getExpire_time_v2() {
        return expire_time_v2;
    }

    public int getNode_class() {
        return node_class;
    }

    public int getNode_group() {
        return node_group;
    }

    /**
     * Both counters are longs, so the sum is a long. With u = 300 and d = 200 this returns 500.
     */
    public long getTotalTraffic() {
        return u + d;
    }

    public long getTransfer_enable() {
        return transfer_enable;
    }

    public long getU() {
        return u;
    }

    /**
     * The comparison is strict. With u = 300, d = 200 and transfer_enable = 500, 500 < 500 is
     * false, so a plan whose traffic is exactly used up is already invalid.
     */
    public boolean isTrafficValid() {
        return u + d < transfer_enable;
    }

    public boolean isLifelongVip() {
        return expire_time_v2 == -1;
    }

    /**
     * A value of -1 short-circuits, so the server time is never read for a permanent plan. Any
     * other value must be strictly later than getServerTime, so both must use the same time unit.
     */
    public boolean isExpireTimeValid() {
        return isLifelongVip() || expire_time_v2 > CommonRepository.getInstance().getServerTime();
    }

    public void setBilling_type(int billing_type) {
        this.billing_type = billing_type;
    }

    public void setD(long d) {
        this.d = d;
    }

    public void setExpire_time_v2(long expire_time_v2) {
        this.expire_time_v2 = expire_time_v2;
    }


    public void setNode_class(int node_class) {
        this.node_class = node_class;
    }

    public void setNode_group(int node_group) {
        this.node_group = node_group;
    }

    public void setTransfer_enable(long transfer_enable) {
        this.transfer_enable = transfer_enable;
    }

    public void setU(long u) {
        this.u = u;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(null == o || getClass() != o.getClass()) {
            return false;
        }
        AccountInfoBean that = (AccountInfoBean) o;
        return
            node_class == that.node_class &&
            node_group == that.node_group &&
            expire_time_v2 == that.expire_time_v2 &&
            u == that.u &&
            d == that.d &&
            transfer_enable == that.transfer_enable &&
            billing_type == that.billing_type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(node_class, node_group, expire_time_v2, u, d, transfer_enable, billing_type);
    }

    // 按计费类型判断VIP是否有效
    public boolean isVIPValid() {
        // billing_type 0 ignores traffic, and 1 ignores the expiry time. Any other value, for
        // example 3, falls into the shared 2/default branch and needs both checks to pass.
        switch(billing_type) {
            case 0:
                return isExpireTimeValid();
            case 1:
                return isTrafficValid();
            case 2:
            default:
                return isExpireTimeValid() && isTrafficValid();
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "AccountInfoBean{" +
            "node_class=" + node_class +
            ", node_group=" + node_group +
            ", expire_time_v2=" + expire_time_v2 +
            ", u=" + u +
            ", d=" + d +
            ", transfer_enable=" + transfer_enable +
            ", billing_type=" + billing_type +
            '}';
    }
}
