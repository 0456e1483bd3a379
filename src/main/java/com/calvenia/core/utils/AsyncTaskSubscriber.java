/*
 * Turns a Callable into a Single by queuing it on an AsyncTaskManager when subscribed. subscribe
 * builds a CallbackDispatcher from the callable, the emitter and an empty Wrapper. It files the
 * dispatcher under the manager's next id and triggers the queue. Disposing the subscription posts
 * a TaskRemoveRunnable carrying that id and holder to the main thread.
 */
package com.calvenia.core.utils;

import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.core.Wrapper;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.Callable;

public final class AsyncTaskSubscriber<T> implements SingleOnSubscribe<T> {

    public final AsyncTaskManager manager;

    public final Callable<T> callable;

    public AsyncTaskSubscriber(
            AsyncTaskManager manager,
            Callable<T> callable) {
        this.manager = manager;
        this.callable = callable;
    }

    @Override
    public final void subscribe(SingleEmitter<T> emitter) {

        // One empty holder is shared between the dispatcher and the removal runnable created on
        // dispose.
        Wrapper<T> holder = new Wrapper<>();

        CallbackDispatcher callback =
                new CallbackDispatcher(
                        0,
                        callable,
                        emitter,
                        holder
                );

        AsyncTaskManager manager = this.manager;
        // Through AsyncTaskManager.submit this runs on the main thread, so this read and increment
        // are not interleaved with another subscription.
        final long taskId = manager.nextId;

        manager.nextId = 1 + taskId;
        manager.queue.add(
                new AsyncTaskManager.AsyncTaskWrapper(
                        taskId,
                        callback
                )
        );
        // The task starts now only if none is running; otherwise it waits its turn in the queue.
        manager.runNext();

        // 取消订阅时交由 TaskRemoveRunnable 处理对应任务
        emitter.setDisposable(
                new Disposable() {

                    private final AsyncTaskManager owner = manager;

                    private final long id = taskId;

                    private final Wrapper<T> wrapper = holder;

                    @Override
                    public final void dispose() {
                        // Dispose may be called from any thread; posting moves the removal onto
                        // the main thread.
                        ThreadUtils.runOnUiThread(
                                new TaskRemoveRunnable(owner, id, wrapper)
                        );
                    }

                    @Override
                    public final boolean isDisposed() {
                        // Reports not disposed even after dispose has been called.
                        return false;
                    }
                }
        );
    }
}
