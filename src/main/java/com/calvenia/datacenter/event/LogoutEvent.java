/*
 * Holds an int code marked with LogoutCode, a source-only annotation that declares no values and
 * is gone after compiling.
 */
package com.calvenia.datacenter.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登出事件
 */
public final class LogoutEvent {
    @LogoutCode
    public final int code;

    public LogoutEvent(@LogoutCode int code) {
        this.code = code;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogoutCode {
    }
}
