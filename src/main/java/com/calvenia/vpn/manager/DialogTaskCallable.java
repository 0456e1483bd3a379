/*
 * Each call produces a new Single that shows the task's dialog, built from a fresh DialogShowTask
 * wrapped in ToastErrorConsumer and run through SingleCreate. Nothing is shown when call()
 * returns; the dialog appears only once the Single is subscribed.
 */
package com.calvenia.vpn.manager;

import app.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;

import java.util.concurrent.Callable;

public final class DialogTaskCallable implements Callable {
    public final DialogManager.DialogBuilder builder;
    public final DialogManager.DialogTaskImpl taskImpl;

    public DialogTaskCallable(DialogManager.DialogBuilder dialogBuilder, DialogManager.DialogTaskImpl dialogTaskImpl) {
        this.builder = dialogBuilder;
        this.taskImpl = dialogTaskImpl;
    }

    @Override
    public final Object call() {
        DialogShowTask dialogShowTask = new DialogShowTask(this.builder, this.taskImpl);
        ToastErrorConsumer toastErrorConsumer = new ToastErrorConsumer(dialogShowTask, 28);
        // subscribeOn the main thread makes dialog creation and show() run on the UI thread,
        // whichever thread subscribes.
        return new SingleCreate(toastErrorConsumer).subscribeOn(AndroidSchedulers.mainThread());
    }
}
