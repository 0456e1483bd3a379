/*
 * Logging contract where verbose takes only a message, the other levels take a tag and message,
 * one error call carries a Throwable, and logs are fetched asynchronously.
 */
package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleFlatMap;

/**
 * 日志服务
 */
public interface ILogger {

    void verbose(String msg);

    void info(String TAG, String msg);

    void debug(String TAG, String msg);

    void error(String TAG, String msg);

    void errorWithException(String TAG, String msg, Throwable e);

    void warn(String TAG, String msg);

    SingleFlatMap getLogs();

    interface ProgressListener {
    }
}
