/*
 * Bridges the buttons of a CommonWhiteDialog to an IPermissionDisplayCallback, mapping cancel to
 * onCancel and confirm to onGranted.
 */
package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.permission.IPermissionDisplayCallback;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class PermissionFallbackDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final IPermissionDisplayCallback callback;

    public PermissionFallbackDialogListener(IPermissionDisplayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        // Dismissed before the callback runs, so the dialog is already gone when whatever the
        // callback starts takes over.
        dialog.dismiss();
        this.callback.onCancel();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        this.callback.onGranted();
    }
}
