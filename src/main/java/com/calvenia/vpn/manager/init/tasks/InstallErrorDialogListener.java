/*
 * Handles the install-error dialog buttons. Cancel opens the service page without closing the
 * dialog; confirm dismisses it, clears retryPending so attach stops reopening it, then reruns the
 * current task.
 */
package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class InstallErrorDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final InstallTask task;

    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        RouterImpl.getInstance().openServicePage();
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        this.task.retryPending = false;
        this.task.onRetry.run();
    }

    public InstallErrorDialogListener(InstallTask task) {
        this.task = task;
    }
}
