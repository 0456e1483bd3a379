/*
 * Base envelope of a server reply: an integer business code ret, where 1 means success, and a
 * message msg. getCodeMessage turns a code into user-facing text and prefers a fixed localized
 * string for certain codes over the server's message.
 */
package com.calvenia.datacenter.http;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

@Keep
@SuppressWarnings("unused")
public class HttpResponseBaseBean {
    public static final int RESPONSE_CODE_SUCCESS = 1;
    public static final int RESPONSE_CODE_TOKEN_EXPIRED = 100;
    public static final int RESPONSE_CODE_USER_FORBIDDEN = 99;
    public static final int RESPONSE_CODE_NEED_UPGRADE = 101;
    public static final int RESPONSE_CODE_PAY_CLOSE_SEND_CARD = 103;
    public static final int RESPONSE_CODE_PAY_CHANNEL_EMPTY = 105;
    public static final int RESPONSE_CODE_NOT_REGISTER = 107;
    public static final int RESPONSE_CODE_LOTTERY_COMPLETED = 109;
    public static final int RESPONSE_CODE_LOTTERY_NOT_DURING = 108;
    public static final int RESPONSE_CODE_FAIL = 0;
    public static final int RESPONSE_CODE_CANCEL = -1;
    public static final int RESPONSE_CODE_NET_EXCEPTION = -2;
    public static final int RESPONSE_CODE_RESPONSE_EXCEPTION = -3;
    public static final int RESPONSE_CODE_LAUNCH_VPN_SERVICE_CANCEL = -4;
    public static final int RESPONSE_CODE_UNKNOWN_EXCEPTION = -100;
    /**
     * Source retention means this annotation only lets tools flag int arguments outside the listed
     * set; at runtime any int is accepted.
     */
    @IntDef({RESPONSE_CODE_SUCCESS, RESPONSE_CODE_TOKEN_EXPIRED, RESPONSE_CODE_USER_FORBIDDEN,
        RESPONSE_CODE_NEED_UPGRADE, RESPONSE_CODE_PAY_CLOSE_SEND_CARD, RESPONSE_CODE_PAY_CHANNEL_EMPTY,
        RESPONSE_CODE_NOT_REGISTER, RESPONSE_CODE_LOTTERY_COMPLETED, RESPONSE_CODE_LOTTERY_NOT_DURING,
        RESPONSE_CODE_FAIL, RESPONSE_CODE_CANCEL,
        RESPONSE_CODE_NET_EXCEPTION, RESPONSE_CODE_RESPONSE_EXCEPTION, RESPONSE_CODE_LAUNCH_VPN_SERVICE_CANCEL,
        RESPONSE_CODE_UNKNOWN_EXCEPTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseCode {
    }

    /**
     * Codes whose text is fixed locally, whatever the server sent; only user-forbidden and
     * token-expired are mapped.
     */
    private final static Map<Integer, Integer> CODE_MESSAGES;

    static {
        CODE_MESSAGES = new HashMap<>();
        CODE_MESSAGES.put(RESPONSE_CODE_USER_FORBIDDEN, R.string.datacenter_http_code_user_forbidden);
        CODE_MESSAGES.put(RESPONSE_CODE_TOKEN_EXPIRED, R.string.datacenter_http_code_token_expired);
    }

    /**
     * For example, code 99 returns the forbidden string even if the server sent a message. Code 0
     * with "Bad input" returns "Bad input", and code 0 with null or "" returns the generic failure
     * string.
     */
    public static String getCodeMessage(@ResponseCode int code, @Nullable String defaultMessage) {
        Integer stringRes = CODE_MESSAGES.get(code);
        if (stringRes == null) {
            if (TextUtils.isEmpty(defaultMessage)) {
                return Utils.getApp().getString(R.string.datacenter_http_code_failed);
            } else {
                return defaultMessage;
            }
        }
        return Utils.getApp().getString(stringRes);
    }

    /**
     * Stays 0, the value of RESPONSE_CODE_FAIL, when the reply has no ret field, since int fields
     * start at zero.
     */
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Only code 1 counts as success; every other value, including upgrade and token-expired, is a
     * non-success.
     */
    public boolean isSuccess() {
        return RESPONSE_CODE_SUCCESS == ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @NonNull
    @Override
    public String toString() {
        return "HttpResponseBaseBean{" +
            "ret=" + ret +
            ", msg='" + msg + '\'' +
            '}';
    }
}
