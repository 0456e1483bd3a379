/*
 * Waits for the install result from IInstallHelper, and DispatchAdapter(this, 0) reacts to any
 * error before the task fails. While a retry is pending, each newly attached activity gets a
 * non-cancelable install-error dialog. Its retry button reruns the current task through onRetry,
 * and detach dismisses the dialog.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.vpn.manager.init.NextTaskRunnable;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoOnError;

import java.util.HashMap;

public class InstallTask extends Task {

    public CommonWhiteDialog dialog;
    public boolean retryPending = false;
    public int errorCount = 0;

    public final NextTaskRunnable onRetry;

    public InstallTask(NextTaskRunnable runTask) {
        this.onRetry = runTask;
    }

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;
        if (this.retryPending) {
            showErrorDialog(activity);
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        this.activity = null;
        if (dialog != null) {
            CommonWhiteDialog wd = dialog;
            // The field is cleared before dismiss(), so anything reacting to the dismissal already
            // sees no dialog.
            dialog = null;
            wd.dismiss();
        }
    }

    @Override
    public final Single run(HashMap args) {
        IInstallHelper installHelper =
                CentralHub.getInstance(IInstallHelper.class);
        Single singleInstalled = installHelper
                .getInstallResult()
                .observeOn(AndroidSchedulers.mainThread());

        // SingleDoOnError runs the adapter only as a side effect; the error still reaches
        // InitManager, which drops it.
        return new SingleDoOnError(singleInstalled, new DispatchAdapter(this, 0));
    }

    public final void showErrorDialog(ComponentActivity ctx) {
        CommonWhiteDialog cnfDialog = new CommonWhiteDialog(ctx);
        cnfDialog.setContent(ctx.getString(R.string.app_splash_install_error));
        cnfDialog.setConfirmText(ctx.getString(R.string.app_common_retry));
        cnfDialog.setCancelable(false);
        // With errorCount 1 only Retry is shown; from 2 on a service-page button is added.
        if (this.errorCount > 1) {
            cnfDialog.setCancelText(ctx.getString(R.string.app_common_service));
        } else {
            cnfDialog.hideCancelButton();
        }
        cnfDialog.listener = new InstallErrorDialogListener(this);
        cnfDialog.show();
        cnfDialog.setOnDismissListener(new TaskDismissListener(this, 1));
        this.dialog = cnfDialog;
    }
}
