/*
 * Holds an int code marked with LoginCode, a source-only annotation that declares no values and is
 * gone after compiling.
 */
package com.calvenia.datacenter.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录事件
 */
public final class LoginEvent {
    @LoginCode
    public final int code;

    public LoginEvent(@LoginCode int code) {
        this.code = code;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginCode {
    }
}
