/*
 * Dialog task observer that acts only on dismissal and ignores the shown event.
 */
package com.calvenia.vpn.manager;

import android.app.Application;

/**
 * Unregisters the PayActivityDestroyWatcher watcher once the pay-finish dialog is gone.
 */
class PayFinishDismissObserver implements DialogManager.DialogTask.Observer {
    public final Application application;
    public final PayActivityDestroyWatcher callbacks;

    public PayFinishDismissObserver(Application application, PayActivityDestroyWatcher callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onDismissed(DialogManager.DialogTask dialogTask) {
        // Without this, the application would keep the watcher, and through it the task,
        // registered for the rest of the process.
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
