/*
 * Holds a shared list of pending request wrappers, and wraps a Single in HttpRequestSingle so that
 * it subscribes on the io scheduler.
 */
package com.calvenia.datacenter.http;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

public class HttpWrapper {
    /**
     * Guarded by synchronizing on the list itself, as PendingRequestDisposable does.
     */
    public static final LinkedList<HttpWrapper> pendingRequests = new LinkedList<>();

    public SingleEmitter emitter;

    public static Single wrapSubscribeOn(Single command) {
        HttpRequestSingle single = new HttpRequestSingle(command, 4);
        return new SingleCreate<>(single).subscribeOn(Schedulers.io());
    }
}
