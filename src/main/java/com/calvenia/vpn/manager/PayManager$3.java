package com.calvenia.vpn.manager;

import android.app.Application;

/**
 * Unregisters the PayManager$2 watcher once the pay-finish dialog is gone.
 */
class PayManager$3 implements DialogManager.DialogTask.Observer {
    public final Application application;
    public final PayManager$2 callbacks;

    public PayManager$3(Application application, PayManager$2 callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onDismissed(DialogManager.DialogTask dialogTask) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
