/*
 * Runs submitted callables as RxJava Singles through a FIFO queue. submit returns a Single whose
 * subscription runs on the Android main thread; there AsyncTaskSubscriber queues the task under a
 * fresh id and calls runNext. runNext hands the head task to a SingleTaskRunner only while running
 * is false, and then sets it.
 */
package com.calvenia.core.utils;

import com.blankj.utilcode.util.ThreadUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.LinkedList;
import java.util.concurrent.Callable;

public class AsyncTaskManager {

    public interface IAsyncTask {
    }

    public static class AsyncTaskWrapper {

        public AsyncTaskWrapper(long taskId, CallbackDispatcher task) {
            this.taskId = taskId;
            this.task = task;
        }

        public final long taskId;

        public final CallbackDispatcher task;
    }

    public final LinkedList<AsyncTaskWrapper> queue = new LinkedList<>();

    public boolean running;

    /**
     * Ids start at 1 and grow by one for each subscription; AsyncTaskSubscriber reads and advances
     * this.
     */
    public long nextId = 1;

    public final <T> SingleSubscribeOn<T> submit(final Callable<T> callable) {
        // Nothing is queued until the Single is subscribed, and the subscribeOn wrapper moves that
        // queueing onto the main thread.
        return new SingleSubscribeOn<>(new SingleCreate<>(new AsyncTaskSubscriber<>(this, callable)),
                AndroidSchedulers.mainThread());
    }

    // 同一时间只执行队列中的一个任务
    public final void runNext() {

        if (running) {
            return;
        }

        LinkedList<AsyncTaskWrapper> queue = this.queue;

        if (queue.isEmpty()) {
            return;
        }

        AsyncTaskWrapper taskWrapper =
                queue.remove(0);

        // Set before posting, so another runNext call made before the runner executes returns
        // early instead of starting a second task.
        running = true;

        ThreadUtils.runOnUiThreadDelayed(
                new SingleTaskRunner(this, taskWrapper),
                0L
        );
    }
}
