/*
 * Runs one queued AsyncTaskManager task: it calls the task's Callable to build a Single,
 * subscribes to it, and forwards the result or error to the waiting emitter. The manager is told
 * the task finished whether it succeeds, fails or is disposed.
 */
package com.calvenia.core.utils;

import com.calvenia.core.Wrapper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.util.concurrent.Callable;

public final class SingleTaskRunner implements Runnable {
    public final AsyncTaskManager manager;
    public final AsyncTaskManager.AsyncTaskWrapper wrapper;

    public SingleTaskRunner(AsyncTaskManager asyncTaskManager, AsyncTaskManager.AsyncTaskWrapper asyncTaskWrapper) {
        this.manager = asyncTaskManager;
        this.wrapper = asyncTaskWrapper;
    }

    @Override
    public final void run() {
        CallbackDispatcher callbackDispatcher = this.wrapper.task;
        TaskFinishRunnable taskFinishRunnable = new TaskFinishRunnable(this.manager, 0);
        // The task's slots hold the Callable that builds the work, the caller's emitter, and a
        // Wrapper that receives the subscription.
        Callable callable = (Callable) callbackDispatcher.primary;
        SingleEmitter singleEmitter = (SingleEmitter) callbackDispatcher.secondary;
        Wrapper holder = (Wrapper) callbackDispatcher.tertiary;
        Single single;
        try {
            single = (Single) callable.call();
        } catch (Exception e) {
            taskFinishRunnable.run();
            singleEmitter.onError(e);
            return;
        }
        // doFinally runs ActionRunner mode 0 after success, error or disposal, which posts the
        // finish step to the UI thread.
        Single finished = new SingleDoFinally<>(single, new ActionRunner(taskFinishRunnable, 0));
        ConsumerSingleObserver observer = new ConsumerSingleObserver<>(new EmitterForwarder(singleEmitter, 0), new EmitterForwarder(singleEmitter, 1));
        finished.subscribe(observer);
        // The observer is a Disposable, so storing it lets TaskRemoveRunnable cancel a running
        // task through the same holder.
        holder.value = observer;
    }
}
