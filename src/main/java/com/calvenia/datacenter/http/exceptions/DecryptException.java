/*
 * An IOException subtype for data that could not be decrypted, which keeps the underlying cause.
 */
package com.calvenia.datacenter.http.exceptions;

import java.io.IOException;

/**
 * 数据解密异常
 */
public class DecryptException extends IOException {

    public DecryptException(Throwable cause) {
        super(cause);
    }
}
