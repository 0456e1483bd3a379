/*
 * Forwards the outcome of an upstream Single to a SingleEmitter, after first removing the
 * request's HttpWrapper from the shared pending list. Kind 0 treats the value as a success result.
 * Any other kind casts it to Throwable and emits it as an error.
 */
package com.calvenia.datacenter.http;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;

public final class HttpResultConsumer implements Consumer {
    public final SingleEmitter emitter;
    public final HttpWrapper wrapper;
    public final int kind;

    public HttpResultConsumer(HttpWrapper httpWrapper, SingleEmitter singleEmitter, int kind) {
        this.kind = kind;
        this.wrapper = httpWrapper;
        this.emitter = singleEmitter;
    }

    private final void emitSuccess(Object value) {
        HttpWrapper httpWrapper = this.wrapper;
        SingleEmitter singleEmitter = this.emitter;
        LinkedList linkedList = HttpWrapper.pendingRequests;
        // Removal happens under the lock HttpRequestSingle uses when adding, and before the
        // emitter is signalled, so when downstream receives the result the wrapper is already gone
        // from the list.
        synchronized (linkedList) {
            linkedList.remove(httpWrapper);
        }
        singleEmitter.onSuccess(value);
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                emitSuccess(value);
                return;
            default:
                HttpWrapper httpWrapper = this.wrapper;
                SingleEmitter singleEmitter = this.emitter;
                Throwable error = (Throwable) value;
                LinkedList linkedList = HttpWrapper.pendingRequests;
                synchronized (linkedList) {
                    linkedList.remove(httpWrapper);
                }
                singleEmitter.onError(error);
                return;
        }
    }
}
