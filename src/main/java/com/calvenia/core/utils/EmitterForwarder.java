/*
 * Forwards outcomes into a SingleEmitter. As a Consumer, mode 0 passes the value on as a success
 * and any other mode passes it as an error. As a Play services Task listener, it maps success or
 * failure of the task onto the emitter.
 */
package com.calvenia.core.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

public final class EmitterForwarder implements Consumer, OnCompleteListener {
    public final SingleEmitter emitter;
    public final int mode;

    public EmitterForwarder(SingleEmitter singleEmitter, int mode) {
        this.mode = mode;
        this.emitter = singleEmitter;
    }

    @Override
    public void accept(Object value) {
        switch (this.mode) {
            case 0:
                this.emitter.onSuccess(value);
                return;
            default:
                this.emitter.onError((Throwable) value);
                return;
        }
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            this.emitter.onSuccess(task.getResult());
            return;
        }
        Exception exception = task.getException();
        // A failed task can carry no exception, so a generic one is made to keep the error
        // non-null.
        if (exception == null) {
            exception = new Exception("Task failed without exception");
        }
        // tryOnError drops an error that arrives after the emitter is disposed or finished, rather
        // than routing it to the global RxJava error handler.
        this.emitter.tryOnError(exception);
    }
}
