/*
 * An IOException subtype for data that could not be encrypted, which keeps the underlying cause.
 */
package com.calvenia.datacenter.http.exceptions;

import java.io.IOException;

/**
 * 数据加密异常
 */
public class EncryptException extends IOException {

    public EncryptException(Throwable cause) {
        super(cause);
    }
}
