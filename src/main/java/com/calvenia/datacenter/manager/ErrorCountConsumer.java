package com.calvenia.datacenter.manager;

import com.calvenia.core.Wrapper;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

/**
 * Error side of a race of requests: counts failures in counter and fails the emitter with the
 * last error once all total requests failed.
 */
public final class ErrorCountConsumer implements Consumer<Throwable> {
    public final Wrapper<Integer> counter;
    public final int total;
    public final SingleEmitter emitter;
    public final int kind;

    public ErrorCountConsumer(Wrapper<Integer> counter, int total, SingleEmitter emitter, int kind) {
        this.counter = counter;
        this.total = total;
        this.emitter = emitter;
        this.kind = kind;
    }

    @Override
    public final void accept(Throwable throwable) {
        counter.value = counter.value + 1;
        if (counter.value >= total) {
            emitter.tryOnError(throwable);
        }
    }
}
