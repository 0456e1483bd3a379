/*
 * An exception that carries an application error code and an arbitrary data payload along with its
 * message.
 */
package com.calvenia.datacenter.http.exceptions;

/**
 * API错误异常
 */
public class ApiException extends Exception {

    public final int code;
    public final Object data;

    public ApiException(String message, int code, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
