/*
 * Handles the privacy dialog's two buttons for one PrivacyTask: refusing closes every activity and
 * ends the process, agreeing records consent and completes the task's pending Single.
 */
package com.calvenia.vpn.manager.init.tasks;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.SingleEmitter;

class PrivacyDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final PrivacyTask task;

    public PrivacyDialogListener(PrivacyTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        ActivityUtils.finishAllActivities();
        System.exit(0);
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        CommonRepository.getInstance().agreePrivacy();

        // Nulling consentEmitter before onSuccess keeps a repeated confirm from emitting again;
        // the dismiss above also fires TaskDismissListener, which clears task.dialog.
        if (this.task.consentEmitter != null) {
            SingleEmitter temp = this.task.consentEmitter;
            this.task.consentEmitter = null;
            temp.onSuccess(Optional.EMPTY);
        }
    }
}
