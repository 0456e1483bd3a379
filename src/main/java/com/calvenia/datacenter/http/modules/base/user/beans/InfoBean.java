/*
 * Describes one user's account state: identity strings, node class and group, an expiry time,
 * uploaded and downloaded traffic, a traffic quota, several flags and a billing type. Beyond its
 * accessors it offers a field-by-field copy constructor, value equality and a readable toString.
 * The validity checks build on each other: isVIPValid uses billing_type to choose the expiry
 * check, the traffic check, or both. The expiry check treats an expire_time_v2 of -1 as lifelong;
 * otherwise it compares the time with the server time from CommonRepository, while the traffic
 * check compares u plus d with transfer_enable.
 */
package com.calvenia.datacenter.http.modules.base.user.beans;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.CommonRepository;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class InfoBean {

    private long user_id;

    private String account;

    @Nullable
    private String email;

    @Nullable
    private String phone;

    @Nullable
    private String user_name;

    private String uuid;

    private int node_class;

    private int node_group;

    /**
     * The value -1 marks a lifelong account; any other value is compared directly with
     * CommonRepository's server time, so both must use the same unit.
     */
    private long expire_time_v2;

    /** Uploaded traffic. */
    private long u;

    /** Downloaded traffic. */
    private long d;

    /**
     * The traffic quota; the account stays within it only while u + d is strictly below this
     * value.
     */
    private long transfer_enable;

    private boolean is_bind_parent;
    private boolean set_password;
    private boolean is_guest;
    private boolean is_black;

    /**
     * Chooses which checks isVIPValid applies; any value other than the time and traffic billing
     * types requires both checks to pass.
     */
    private int billing_type;

    /**
     * Copies all 17 fields through the source's getters; a null argument throws
     * NullPointerException. A new field must be added here and also to equals, hashCode and
     * toString, or copies and comparisons will silently ignore it.
     */
    public InfoBean(final InfoBean bean) {
        user_id = bean.getUser_id();
        account = bean.getAccount();
        email = bean.getEmail();
        phone = bean.getPhone();
        user_name = bean.getUser_name();
        uuid = bean.getUuid();
        node_class = bean.getNode_class();
        node_group = bean.getNode_group();
        expire_time_v2 = bean.getExpire_time_v2();

        u = bean.getU();
        d = bean.getD();

        transfer_enable = bean.getTransfer_enable();

        is_bind_parent = bean.isIs_bind_parent();

        billing_type = bean.getBilling_type();

        set_password = bean.isSet_password();
        is_guest = bean.isIs_guest();
        is_black = bean.isIs_black();
    }

    /**
     * Leaves every field at its Java default (0, false or null), so expire_time_v2 starts at 0 and
     * the bean is not lifelong.
     */
    public InfoBean() {
    }

    /**
     * Compares all 17 fields, using Objects.equals so that null strings on both sides match; the
     * exact class check rejects subclasses.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final InfoBean bean = (InfoBean) obj;

        return user_id == bean.user_id
                && node_class == bean.node_class
                && node_group == bean.node_group
                && expire_time_v2 == bean.expire_time_v2
                && u == bean.u
                && d == bean.d
                && transfer_enable == bean.transfer_enable
                && is_bind_parent == bean.is_bind_parent
                && billing_type == bean.billing_type
                && set_password == bean.set_password
                && is_guest == bean.is_guest
                && is_black == bean.is_black
                && Objects.equals(account, bean.account)
                && Objects.equals(email, bean.email)
                && Objects.equals(phone, bean.phone)
                && Objects.equals(user_name, bean.user_name)
                && Objects.equals(uuid, bean.uuid);
    }

    public String getAccount() {
        return account;
    }

    public int getBilling_type() {
        return billing_type;
    }

    public long getD() {
        return d;
    }

    @Nullable
    public String getEmail() {
        return email;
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

    @Nullable
    public String getPhone() {
        return phone;
    }

    /**
     * Adds the upload and download counters, for example u=300 and d=700 give 1000; a sum beyond
     * Long.MAX_VALUE wraps to a negative number.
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

    public long getUser_id() {
        return user_id;
    }

    @Nullable
    public String getUser_name() {
        return user_name;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Hashes the same 17 fields that equals compares, boxing each primitive, so equal beans always
     * share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                user_id,
                account,
                email,
                phone,
                user_name,
                uuid,
                node_class,
                node_group,
                expire_time_v2,
                u,
                d,
                transfer_enable,
                is_bind_parent,
                billing_type,
                set_password,
                is_guest,
                is_black
        );
    }

    /**
     * A lifelong account short-circuits before the server time is read. Otherwise the comparison
     * is strict: with expire_time_v2=1000, a server time of 999 gives true but 1000 gives false.
     */
    public boolean isExpireTimeValid() {
        return isLifelongVip() || expire_time_v2 > CommonRepository.getInstance().getServerTime();
    }

    public boolean isIs_bind_parent() {
        return is_bind_parent;
    }

    public boolean isIs_black() {
        return is_black;
    }

    public boolean isIs_guest() {
        return is_guest;
    }

    /**
     * Only the exact value -1 counts; other negative values are treated as ordinary expiry times
     * that have already passed.
     */
    public boolean isLifelongVip() {
        return expire_time_v2 == -1;
    }

    public boolean isSet_password() {
        return set_password;
    }

    /**
     * The comparison is strict: with u=300, d=700 and transfer_enable=1000 it returns false, while
     * transfer_enable=1001 returns true; a quota of 0 with no traffic gives false.
     */
    public boolean isTrafficValid() {
        return u + d < transfer_enable;
    }

    /**
     * For example, a time-billed account with a future expiry is valid even after its traffic
     * passes the quota, while an unrecognised billing type such as 99 needs both an unexpired time
     * and unused traffic.
     */
    public boolean isVIPValid() {
        switch (billing_type) {
            case ConfigBean.BILLING_TYPE_TIME:
                return isExpireTimeValid();
            case ConfigBean.BILLING_TYPE_TRAFFIC:
                return isTrafficValid();
            default:
                return isExpireTimeValid()
                        && isTrafficValid();
        }
    }

    public void setAccount(String value) {
        account = value;
    }

    public void setBilling_type(int value) {
        billing_type = value;
    }

    public void setD(long value) {
        d = value;
    }

    public void setEmail(@Nullable final String value) {
        email = value;
    }

    public void setExpire_time_v2(final long value) {
        expire_time_v2 = value;
    }

    public void setIs_bind_parent(final boolean value) {
        is_bind_parent = value;
    }

    public void setIs_black(boolean is_black) {
        this.is_black = is_black;
    }

    public void setIs_guest(boolean is_guest) {
        this.is_guest = is_guest;
    }

    public void setNode_class(int value) {
        node_class = value;
    }

    public void setNode_group(int value) {
        node_group = value;
    }

    public void setPhone(@Nullable final String value) {
        phone = value;
    }

    public void setSet_password(boolean set_password) {
        this.set_password = set_password;
    }

    public void setTransfer_enable(final long value) {
        transfer_enable = value;
    }

    public void setU(final long value) {
        u = value;
    }

    public void setUser_id(final long value) {
        user_id = value;
    }

    public void setUser_name(@Nullable final String value) {
        user_name = value;
    }

    public void setUuid(String value) {
        uuid = value;
    }

    /**
     * Lists all 17 fields with string values in quotes, so a null email appears as 'null'.
     */
    @Override
    @NonNull
    public String toString() {
        return "InfoBean{" +
                "user_id=" + user_id +
                ", account='" + account + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", user_name='" + user_name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", node_class=" + node_class +
                ", node_group=" + node_group +
                ", expire_time_v2=" + expire_time_v2 +
                ", u=" + u +
                ", d=" + d +
                ", transfer_enable=" + transfer_enable +
                ", is_bind_parent=" + is_bind_parent +
                ", billing_type=" + billing_type +
                ", set_password=" + set_password +
                ", is_guest=" + is_guest +
                ", is_black=" + is_black +
                '}';
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CLASS_FREE, CLASS_VIP, CLASS_SVIP})
    public @interface Class {
    }

    public static final int CLASS_FREE = 0;

    public static final int CLASS_VIP = 1;

    public static final int CLASS_SVIP = 2;

}
