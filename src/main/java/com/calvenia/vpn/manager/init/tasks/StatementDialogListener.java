/*
 * Handles the statement dialog's buttons for one StatementTask. Confirming dismisses the dialog,
 * stores the current server time as the last time the statement was shown and completes the task's
 * pending Single; cancel only logs, because the dialog hides its cancel button.
 */
package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.AppRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.SingleEmitter;

class StatementDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final StatementTask task;

    public StatementDialogListener(StatementTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        // The tag passed to the logger is the StatementTask class name, so the message is filed
        // under that task.
        CentralHub.getInstance(ILogger.class).debug("com.calvenia.vpn.manager.init.tasks.StatementTask", "unexpected onCancel");
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        // AppRepository.instance is created here if absent, before AppProxy is read.
        if (AppRepository.instance == null) {
            AppRepository.instance = new AppRepository();
        }
        AppProxy proxy = AppProxy.getInstance();
        CommonRepository.getInstance();
        long serverTime = CommonRepository.getServerTime();
        // Only persist when the last shown time actually changes
        AppInfo appInfo = proxy.appInfo;
        if (appInfo.getLastShowStatementTime() != serverTime) {
            appInfo.setLastShowStatementTime(serverTime);
            proxy.saveAppInfo();
        }
        // Nulling pendingEmitter before onSuccess stops a second confirm from completing the
        // Single again.
        if (this.task.pendingEmitter != null) {
            SingleEmitter temp = this.task.pendingEmitter;
            this.task.pendingEmitter = null;
            temp.onSuccess(Optional.EMPTY);
        }
    }
}
