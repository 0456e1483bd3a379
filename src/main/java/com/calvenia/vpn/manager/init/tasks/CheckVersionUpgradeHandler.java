/*
 * Links one CheckVersionTask's reactive chain to its upgrade dialog through the task's emitter,
 * retryPending, errorCount and activity fields. Dismissing the dialog completes the pending
 * Single, a failure records a retry and shows the error dialog when an activity is attached, and
 * apply turns each Optional into a new Single built on the main thread.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;
import androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback;

import com.calvenia.core.Optional;
import com.calvenia.vpn.manager.UpgradeDialogManager;

import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

public final class CheckVersionUpgradeHandler implements UpgradeDialogManager.UpgradeDialogListener, Consumer, Function {
    public final CheckVersionTask task;

    public CheckVersionUpgradeHandler(CheckVersionTask checkVersionTask) {
        this.task = checkVersionTask;
    }

    /**
     * The emitter is nulled before onSuccess, so a later dismissal finds null and cannot complete
     * the same Single twice.
     */
    @Override
    public void onDismissed() {
        SingleEmitter emitter = task.emitter;
        if (emitter != null) {
            task.emitter = null;
            emitter.onSuccess(Optional.EMPTY);
        }
    }

    /**
     * Unlike the config check's error handler, every error here counts toward errorCount; none is
     * skipped by API code.
     */
    @Override
    public void accept(Object throwableObject) {
        Throwable error = (Throwable) throwableObject;
        task.retryPending = true;
        task.errorCount++;
        ComponentActivity activity = task.activity;
        if (activity != null) {
            task.showErrorDialog(activity);
        }
    }

    @Override
    public Object apply(Object optionalObject) {
        Optional optional = (Optional) optionalObject;
        SharedCallback source = new SharedCallback(11, task, optional);
        return new SingleSubscribeOn<>(new SingleCreate<>(source), AndroidSchedulers.mainThread());
    }
}
