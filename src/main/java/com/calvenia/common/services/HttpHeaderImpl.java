/*
 * HTTP header service whose constructor starts loading the headers at once; later getHeaders calls
 * share that load through state and pendingEmitters. The load itself and its state transitions
 * live in HttpHeaderConsumer, while this class only holds the shared state.
 */
package com.calvenia.common.services;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IToast;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import app.ToastErrorConsumer;

import java.util.Objects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

/**
 * 将初始化所有Headers相关的逻辑封装到了此处
 */
public class HttpHeaderImpl implements IHttpHeader {
    public static HttpHeaderImpl instance;

    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Written by HttpHeaderConsumer; the State annotation has source retention and restricts
     * nothing at runtime.
     */
    @State
    public int state = 0;
    public final LinkedList<SingleEmitter<Boolean>> pendingEmitters;

    public HttpHeaderImpl() {
        // Assigned before getHeaders is called, because the load path queues emitters in this
        // list.
        pendingEmitters = new LinkedList<>();
        SingleSubscribeOn headers = getHeaders();
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(headers);
        IToast toast = CentralHub.getInstance(IToast.class);
        Objects.requireNonNull(toast);
        // The success value is discarded, since this subscription only warms the headers; errors
        // go to ToastErrorConsumer.
        proxy.subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(toast, 12));
    }

    @Override
    public final SingleSubscribeOn getHeaders() {
        return (SingleSubscribeOn) new SingleCreate<>(new HttpHeaderConsumer(this, 0)).subscribeOn(AndroidSchedulers.mainThread());
    }
}
