/*
 * Cancels a task by id. It removes the first queued AsyncTaskWrapper whose taskId matches, then
 * disposes the subscription stored in the holder, if there is one.
 */
package com.calvenia.core.utils;

import com.calvenia.core.Wrapper;

import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.LinkedList;

public final class TaskRemoveRunnable implements Runnable {
    public final Wrapper holder;
    public final AsyncTaskManager outer;
    public final long taskId;

    public TaskRemoveRunnable(AsyncTaskManager outer, long taskId, Wrapper holder) {
        this.outer = outer;
        this.taskId = taskId;
        this.holder = holder;
    }

    @Override
    public final void run() {
        LinkedList<AsyncTaskManager.AsyncTaskWrapper> linkedList = this.outer.queue;
        Iterator<AsyncTaskManager.AsyncTaskWrapper> it = linkedList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AsyncTaskManager.AsyncTaskWrapper next = it.next();
            if (next.taskId == this.taskId) {
                // Removing through the list rather than the iterator happens right before break,
                // so the iterator is never advanced after the change.
                linkedList.remove(next);
                break;
            }
        }
        Disposable disposable = (Disposable) this.holder.value;
        // A null value means no subscription has been stored yet; then only the queue removal
        // takes effect.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
