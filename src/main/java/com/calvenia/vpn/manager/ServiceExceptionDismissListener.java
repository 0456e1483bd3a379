/*
 * Removes the activity's entry from the manager's dialog registry when its service-exception
 * dialog is dismissed, so ServiceExceptionDialogConsumer can show a new dialog for that activity
 * later.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.content.DialogInterface;

public final class ServiceExceptionDismissListener implements DialogInterface.OnDismissListener {

    public final ServiceExceptionManager manager;
    public final Activity activity;

    public ServiceExceptionDismissListener(ServiceExceptionManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Activity activity = this.activity;
        this.manager.dialogRegistry.remove(activity);
    }
}
