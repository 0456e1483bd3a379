/*
 * Passes the HttpBuilder to BaseDataEvent as its data payload and keeps the error message text in
 * a separate final field.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.HttpBuilder;

/**
 * 网络请求无响应的异常事件
 */
public final class RequestIOErrorEvent extends BaseDataEvent<HttpBuilder> {
    public final String errorMessage;

    public RequestIOErrorEvent(HttpBuilder httpBuilder, String errorMessage) {
        super(httpBuilder);
        this.errorMessage = errorMessage;
    }
}
