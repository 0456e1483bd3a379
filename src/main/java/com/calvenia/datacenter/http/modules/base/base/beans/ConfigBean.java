/*
 * Holds one set of app configuration values as plain mutable fields: sign-up and login switches,
 * the mail filter mode with its suffix list, a minimum withdrawal amount, help and invite URLs,
 * reward times, available routes, a billing type, shop flags and two traffic rule sets. Each field
 * has a getter and a setter and no other logic, so a maintainer adding a field must also add it to
 * equals, hashCode and toString by hand. Three source-retention @IntDef annotations group the int
 * constants for lint checks only. Two nested value classes, ShopBean and RuleBean, supply their
 * own equals and hashCode, and the outer equals and hashCode call them through Objects.equals and
 * Objects.hash. Two configs are equal only when all 29 fields match.
 */
package com.calvenia.datacenter.http.modules.base.base.beans;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class ConfigBean {
    /**
     * Codes for billing_type. An int field never set holds 0, so a fresh ConfigBean reads as
     * BILLING_TYPE_TIME.
     */
    public static final int BILLING_TYPE_TABP = 2;
    public static final int BILLING_TYPE_TIME = 0;
    public static final int BILLING_TYPE_TRAFFIC = 1;
    /**
     * Codes for mail_filter_mode. The default 0 means MODE_CLOSED, so filtering stays off until a
     * nonzero value is stored. Values 1 and 2 select whitelist or blacklist use of
     * mail_filter_list.
     */
    public static final int MODE_BLACKLIST = 2;
    public static final int MODE_CLOSED = 0;
    public static final int MODE_WHITELIST = 1;
    /**
     * Codes held as elements of available_routes. ROUTE_OUT is 0 and ROUTE_IN is 1, matching the
     * two cases described on that field.
     */
    public static final int ROUTE_IN = 1;
    public static final int ROUTE_OUT = 0;

    /**
     * 是否开启邮箱注册
     **/
    private boolean is_email_register;

    /**
     * 是否需要邮箱验证
     **/
    private boolean is_email_verify;

    /**
     * 0：关闭邮箱验证；1：白名单（允许）；2：黑名单（禁止）
     *
     * @see Mode
     **/
    private int mail_filter_mode;

    /**
     * 邮箱验证后缀列表
     **/
    private List<String> mail_filter_list;

    /**
     * 是否开启手机注册
     **/
    private boolean is_phone_register;

    /**
     * 手机注册是否验证
     **/
    private boolean is_phone_verify;

    /**
     * 注册时填写邀请码（强制填写）
     **/
    private boolean is_invite_force;

    /**
     * 跳过第三方注册的填写邀请码
     **/
    private boolean is_skip_third_register_invite;

    /**
     * 是否启用账号密码登录,true-启用
     **/
    private boolean is_account_login;
    /**
     * 是否启用手机为代码登录,true-启用
     **/
    private boolean is_phone_code_login;

    /**
     * 是否启用 google 登录
     */
    private boolean is_google_login;

    /**
     * 最少提现金额值
     **/
    private double min_withdraw_amount;

    /**
     * 会员推广弹层时间间隔天数
     **/
    private int pop_vip_activity_day;

    /**
     * 帮助中心链接
     **/
    private String faq_url;

    /**
     * 使用文档链接
     **/
    private String common_use_url;

    /**
     * 常见问题链接
     **/
    private String common_problem_url;

    /**
     * 邀请链接
     **/
    private String invite_url;

    /**
     * 注册奖励时长
     **/
    private int register_reward_time;
    /**
     * 邀请人奖励时长
     **/
    private int invite_reward_time;
    /**
     * 可用节点
     * 0 节点列表展示国外、国内支持互联
     * 1 节点列表仅展示国外，国内只能走转发
     *
     * @see Route
     */
    private List<Integer> available_routes;
    /**
     * 0=时长版，1=流量版 , 2 = tabp版
     *
     * @see BillingType
     */
    private int billing_type;

    /**
     * 商城权限状态
     */
    private ShopBean shop;

    /**
     * 闭关开关 true-关闭 false-开启
     */
    private boolean close_switch;

    /**
     * 可用优惠券开关
     */
    private boolean display_coupon;

    /**
     * 流量规则
     */
    private RuleBean rule;

    /**
     * 流量黑名单
     */
    private RuleBean black_rule;

    /**
     * 图片上传地址
     */
    @Nullable
    private String upload_url;

    /**
     * 是否游客模式注册 true 开启游客模式 false 关闭游客模式
     */
    private boolean is_guest_register;

    /**
     * 是否订阅链接
     */
    private boolean display_subscribe;

    /**
     * Source retention means this annotation exists only for lint at compile time and is gone at
     * runtime. No accessor in this class carries it, so setMail_filter_mode takes any int without
     * a lint warning.
     */
    @IntDef({MODE_CLOSED, MODE_WHITELIST, MODE_BLACKLIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Lists the allowed values for elements of available_routes. Because the field is a
     * List<Integer>, no lint check applies to its elements here.
     */
    @IntDef({ROUTE_OUT, ROUTE_IN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Route {
    }

    /**
     * Carried only by the parameter of setBilling_type. A literal such as 3 passed there draws a
     * lint warning, but at runtime any int is stored unchanged.
     */
    @IntDef({BILLING_TYPE_TIME, BILLING_TYPE_TRAFFIC, BILLING_TYPE_TABP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingType {
    }

    /**
     * Groups the shop flags: whether the time and traffic shop modules are on, whether each shows
     * an svip section, and an optional description. Boolean fields default to false, so a ShopBean
     * that is never set shows every module as off.
     */
    @Keep
    public static class ShopBean {

        /**
         * 是否开启时长商城模块
         */
        private boolean time;

        /**
         * 是否开启时长svip商城展示
         */
        private boolean time_svip;

        /**
         * 是否开启流量商城模块
         */
        private boolean traffic;

        /**
         * 是否开启流量svip商城展示
         */
        private boolean traffic_svip;

        /**
         * 描述
         */
        @Nullable
        private String desc;

        public boolean isTime() {
            return time;
        }

        public void setTime(boolean time) {
            this.time = time;
        }

        public boolean isTime_svip() {
            return time_svip;
        }

        public void setTime_svip(boolean time_svip) {
            this.time_svip = time_svip;
        }

        public boolean isTraffic() {
            return traffic;
        }

        public void setTraffic(boolean traffic) {
            this.traffic = traffic;
        }

        public boolean isTraffic_svip() {
            return traffic_svip;
        }

        public void setTraffic_svip(boolean traffic_svip) {
            this.traffic_svip = traffic_svip;
        }

        /**
         * Returns null when no description was set, because object fields start as null.
         */
        @Nullable
        public String getDesc() {
            return desc;
        }

        public void setDesc(@Nullable String desc) {
            this.desc = desc;
        }

        /**
         * Uses an exact class match rather than instanceof, so an instance of a subclass never
         * equals a ShopBean. Objects.equals makes two null descriptions compare equal. The missing
         * identity check changes no result, because an object always matches its own fields.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) return false;
            ShopBean shopBean = (ShopBean) o;
            return time == shopBean.time && time_svip == shopBean.time_svip && traffic == shopBean.traffic && traffic_svip == shopBean.traffic_svip && Objects.equals(desc, shopBean.desc);
        }

        /**
         * Hashes the same five fields that equals compares, so equal ShopBeans always give equal
         * hash codes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(time, time_svip, traffic, traffic_svip, desc);
        }

        /**
         * Wraps desc in single quotes. A null desc prints as desc='null', which looks the same as
         * the four-character string "null".
         */
        @NonNull
        @Override
        public String toString() {
            return "ShopBean{" +
                    "time=" + time +
                    ", time_svip=" + time_svip +
                    ", traffic=" + traffic +
                    ", traffic_svip=" + traffic_svip +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }

    /**
     * Holds three traffic rule strings named in, out and global. None is annotated for
     * nullability, and each may be null when not set. ConfigBean keeps two separate instances of
     * this class, one in rule and one in black_rule.
     */
    @Keep
    public static class RuleBean {
        private String in;

        private String out;

        private String global;

        public String getIn() {
            return in;
        }

        public void setIn(String in) {
            this.in = in;
        }

        public String getOut() {
            return out;
        }

        public void setOut(String out) {
            this.out = out;
        }

        public String getGlobal() {
            return global;
        }

        public void setGlobal(String global) {
            this.global = global;
        }

        @Override
        public boolean equals(Object o) {
            // The identity shortcut skips three string comparisons when the same instance is
            // passed. The class check below still rejects subclasses.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            RuleBean ruleBean = (RuleBean) o;
            return Objects.equals(in, ruleBean.in) && Objects.equals(out, ruleBean.out) && Objects.equals(global, ruleBean.global);
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields compared in equals, so the equals and hashCode contract
            // holds for null strings too.
            return Objects.hash(in, out, global);
        }

        @NonNull
        @Override
        public String toString() {
            // Quotes each string the same way ShopBean does, so null and the string "null" print
            // identically.
            return "RuleBean{" +
                    "in='" + in + '\'' +
                    ", out='" + out + '\'' +
                    ", global='" + global + '\'' +
                    '}';
        }
    }

    /**
     * Each accessor name is is or get followed by the full field name, keeping its is_ prefix, so
     * is_email_register is read through isIs_email_register. Renaming a field means renaming its
     * accessor pair to match.
     */
    public boolean isIs_email_register() {
        return is_email_register;
    }

    public void setIs_email_register(boolean is_email_register) {
        this.is_email_register = is_email_register;
    }

    public boolean isIs_email_verify() {
        return is_email_verify;
    }

    public void setIs_email_verify(boolean is_email_verify) {
        this.is_email_verify = is_email_verify;
    }

    public int getMail_filter_mode() {
        return mail_filter_mode;
    }

    public void setMail_filter_mode(int mail_filter_mode) {
        this.mail_filter_mode = mail_filter_mode;
    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing a suffix through it changes
     * this bean's equals and hashCode results.
     */
    public List<String> getMail_filter_list() {
        return mail_filter_list;
    }

    /**
     * Stores the reference as given. A null list is accepted, and in equals it matches only
     * another null list.
     */
    public void setMail_filter_list(List<String> mail_filter_list) {
        this.mail_filter_list = mail_filter_list;
    }

    public boolean isIs_phone_register() {
        return is_phone_register;
    }

    public void setIs_phone_register(boolean is_phone_register) {
        this.is_phone_register = is_phone_register;
    }

    public boolean isIs_phone_verify() {
        return is_phone_verify;
    }

    public void setIs_phone_verify(boolean is_phone_verify) {
        this.is_phone_verify = is_phone_verify;
    }

    public boolean isIs_invite_force() {
        return is_invite_force;
    }

    public void setIs_invite_force(boolean is_invite_force) {
        this.is_invite_force = is_invite_force;
    }

    public boolean isIs_skip_third_register_invite() {
        return is_skip_third_register_invite;
    }

    public void setIs_skip_third_register_invite(boolean is_skip_third_register_invite) {
        this.is_skip_third_register_invite = is_skip_third_register_invite;
    }

    public boolean isIs_account_login() {
        return is_account_login;
    }

    public void setIs_account_login(boolean is_account_login) {
        this.is_account_login = is_account_login;
    }

    public boolean isIs_phone_code_login() {
        return is_phone_code_login;
    }

    public void setIs_phone_code_login(boolean is_phone_code_login) {
        this.is_phone_code_login = is_phone_code_login;
    }

    public boolean isIs_google_login() {
        return is_google_login;
    }

    public void setIs_google_login(boolean is_google_login) {
        this.is_google_login = is_google_login;
    }

    /**
     * This value is a double, and equals compares it with Double.compare. So 0.0 and -0.0 count as
     * different, and NaN counts as equal to NaN.
     */
    public double getMin_withdraw_amount() {
        return min_withdraw_amount;
    }

    public void setMin_withdraw_amount(double min_withdraw_amount) {
        this.min_withdraw_amount = min_withdraw_amount;
    }

    public int getPop_vip_activity_day() {
        return pop_vip_activity_day;
    }

    public void setPop_vip_activity_day(int pop_vip_activity_day) {
        this.pop_vip_activity_day = pop_vip_activity_day;
    }

    public String getFaq_url() {
        return faq_url;
    }

    public void setFaq_url(String faq_url) {
        this.faq_url = faq_url;
    }

    public String getCommon_use_url() {
        return common_use_url;
    }

    public void setCommon_use_url(String common_use_url) {
        this.common_use_url = common_use_url;
    }

    public String getCommon_problem_url() {
        return common_problem_url;
    }

    public void setCommon_problem_url(String common_problem_url) {
        this.common_problem_url = common_problem_url;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public int getRegister_reward_time() {
        return register_reward_time;
    }

    public void setRegister_reward_time(int register_reward_time) {
        this.register_reward_time = register_reward_time;
    }

    public int getInvite_reward_time() {
        return invite_reward_time;
    }

    public void setInvite_reward_time(int invite_reward_time) {
        this.invite_reward_time = invite_reward_time;
    }

    /**
     * Returns the live list. List equality is order-sensitive, so routes [0, 1] and [1, 0] make
     * two configs unequal.
     */
    public List<Integer> getAvailable_routes() {
        return available_routes;
    }

    public void setAvailable_routes(List<Integer> available_routes) {
        this.available_routes = available_routes;
    }

    public int getBilling_type() {
        return billing_type;
    }

    /**
     * The annotation lints only the values passed in by callers. The field itself keeps any int.
     */
    public void setBilling_type(@BillingType int billing_type) {
        this.billing_type = billing_type;
    }

    /**
     * Returns null until a ShopBean is set. Callers reading shop flags must handle that case.
     */
    public ShopBean getShop() {
        return shop;
    }

    public void setShop(ShopBean shop) {
        this.shop = shop;
    }

    public boolean isClose_switch() {
        return close_switch;
    }

    public void setClose_switch(boolean close_switch) {
        this.close_switch = close_switch;
    }

    public boolean isDisplay_coupon() {
        return display_coupon;
    }

    public void setDisplay_coupon(boolean display_coupon) {
        this.display_coupon = display_coupon;
    }

    /**
     * Null until set. The strings in rule are not linked to those in black_rule, and each is
     * compared on its own in equals.
     */
    public RuleBean getRule() {
        return rule;
    }

    public void setRule(RuleBean rule) {
        this.rule = rule;
    }

    public RuleBean getBlack_rule() {
        return black_rule;
    }

    public void setBlack_rule(RuleBean black_rule) {
        this.black_rule = black_rule;
    }

    /**
     * Null when no upload address was given. The nullability annotation lets lint warn callers who
     * use the result without a check.
     */
    @Nullable
    public String getUpload_url() {
        return upload_url;
    }

    public void setUpload_url(@Nullable String upload_url) {
        this.upload_url = upload_url;
    }

    public boolean isIs_guest_register() {
        return is_guest_register;
    }

    public void setIs_guest_register(boolean is_guest_register) {
        this.is_guest_register = is_guest_register;
    }

    public boolean isDisplay_subscribe() {
        return display_subscribe;
    }

    public void setDisplay_subscribe(boolean display_subscribe) {
        this.display_subscribe = display_subscribe;
    }

    /**
     * Lists all 29 fields in declaration order. Strings are single-quoted, while lists and nested
     * beans print through their own toString, so an unset shop appears as shop=null without
     * quotes.
     */
    @NonNull
    @Override
    public String toString() {
        return "ConfigBean{" +
                "is_email_register=" + is_email_register +
                ", is_email_verify=" + is_email_verify +
                ", mail_filter_mode=" + mail_filter_mode +
                ", mail_filter_list=" + mail_filter_list +
                ", is_phone_register=" + is_phone_register +
                ", is_phone_verify=" + is_phone_verify +
                ", is_invite_force=" + is_invite_force +
                ", is_skip_third_register_invite=" + is_skip_third_register_invite +
                ", is_account_login=" + is_account_login +
                ", is_phone_code_login=" + is_phone_code_login +
                ", is_google_login=" + is_google_login +
                ", min_withdraw_amount=" + min_withdraw_amount +
                ", pop_vip_activity_day=" + pop_vip_activity_day +
                ", faq_url='" + faq_url + '\'' +
                ", common_use_url='" + common_use_url + '\'' +
                ", common_problem_url='" + common_problem_url + '\'' +
                ", invite_url='" + invite_url + '\'' +
                ", register_reward_time=" + register_reward_time +
                ", invite_reward_time=" + invite_reward_time +
                ", available_routes=" + available_routes +
                ", billing_type=" + billing_type +
                ", shop=" + shop +
                ", close_switch=" + close_switch +
                ", display_coupon=" + display_coupon +
                ", rule=" + rule +
                ", black_rule=" + black_rule +
                ", upload_url='" + upload_url + '\'' +
                ", is_guest_register=" + is_guest_register +
                ", display_subscribe=" + display_subscribe +
                '}';
    }

    /**
     * Compares the 19 primitive fields first with == (Double.compare for the amount), then the 10
     * reference fields with Objects.equals. ShopBean and RuleBean equality is therefore by value.
     * Using getClass means a subclass instance is never equal to a ConfigBean.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        ConfigBean that = (ConfigBean) o;
        return is_email_register == that.is_email_register && is_email_verify == that.is_email_verify && mail_filter_mode == that.mail_filter_mode && is_phone_register == that.is_phone_register && is_phone_verify == that.is_phone_verify && is_invite_force == that.is_invite_force && is_skip_third_register_invite == that.is_skip_third_register_invite && is_account_login == that.is_account_login && is_phone_code_login == that.is_phone_code_login && is_google_login == that.is_google_login && Double.compare(min_withdraw_amount, that.min_withdraw_amount) == 0 && pop_vip_activity_day == that.pop_vip_activity_day && register_reward_time == that.register_reward_time && invite_reward_time == that.invite_reward_time && billing_type == that.billing_type && close_switch == that.close_switch && display_coupon == that.display_coupon && is_guest_register == that.is_guest_register && display_subscribe == that.display_subscribe && Objects.equals(mail_filter_list, that.mail_filter_list) && Objects.equals(faq_url, that.faq_url) && Objects.equals(common_use_url, that.common_use_url) && Objects.equals(common_problem_url, that.common_problem_url) && Objects.equals(invite_url, that.invite_url) && Objects.equals(available_routes, that.available_routes) && Objects.equals(shop, that.shop) && Objects.equals(rule, that.rule) && Objects.equals(black_rule, that.black_rule) && Objects.equals(upload_url, that.upload_url);
    }

    /**
     * Passes the same 29 fields to Objects.hash, which boxes the primitives. Double hashing agrees
     * with the Double.compare test in equals, so equal configs always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(is_email_register, is_email_verify, mail_filter_mode, mail_filter_list, is_phone_register, is_phone_verify, is_invite_force, is_skip_third_register_invite, is_account_login, is_phone_code_login, is_google_login, min_withdraw_amount, pop_vip_activity_day, faq_url, common_use_url, common_problem_url, invite_url, register_reward_time, invite_reward_time, available_routes, billing_type, shop, close_switch, display_coupon, rule, black_rule, upload_url, is_guest_register, display_subscribe);
    }
}
