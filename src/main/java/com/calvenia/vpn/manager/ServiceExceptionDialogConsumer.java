/*
 * Shows at most one service-exception dialog per activity. The manager's WeakHashMap maps each
 * activity to its open dialog, and a new dialog is built only when no entry exists. The dialog
 * cannot be cancelled and shows only a confirm button. ServiceExceptionDismissListener removes the
 * entry on dismiss, so a later call can show a new dialog.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import java.util.WeakHashMap;

public final class ServiceExceptionDialogConsumer implements Consumer {

    public final ServiceExceptionManager manager;

    public ServiceExceptionDialogConsumer(ServiceExceptionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Object o) {
        Activity activity = (Activity) o;
        ServiceExceptionManager manager = this.manager;
        WeakHashMap registry = manager.dialogRegistry;

        if (registry.get(activity) == null) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
            dialog.setContent(Utils.getApp().getString(R.string.app_service_exception_dialog_content));
            dialog.setConfirmText(Utils.getApp().getString(R.string.app_service_exception_dialog_confirm));
            dialog.hideCancelButton();
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new ServiceExceptionDismissListener(manager, activity));
            dialog.listener = new ServiceExceptionDialogListener();
            dialog.show();
            // The entry is added after show; with weak keys, an activity's entry can go once that
            // activity is no longer reachable.
            registry.put(activity, dialog);
        }

    }
}
