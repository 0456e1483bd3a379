/*
 * Loads the API config and the test config, preferring cached copies, and combines them into this
 * task's result. For each cached copy, a background fetch refreshes it while the cached value is
 * used at once; without a cached copy the fetch itself is awaited. Failures go to
 * CheckConfigErrorHandler. The non-cancelable retry dialog from showErrorDialog reruns the task
 * through onRetry. attach re-shows that dialog on a new activity while retryPending is true, and
 * detach dismisses it.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.TestConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.util.ReloadCallback;
import com.calvenia.vpn.manager.init.NextTaskRunnable;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleDoOnError;

import java.util.HashMap;

public class CheckConfigTask extends Task {

    public CommonWhiteDialog dialog;
    /**
     * While true, each attach opens the error dialog again; ConfigErrorDialogListener clears it
     * before retrying.
     */
    public boolean retryPending = false;
    public int errorCount = 0;
    public ReloadConfigDialog reloadDialog;
    public final NextTaskRunnable onRetry;
    public final ReloadCallback onFailure;


    public CheckConfigTask(NextTaskRunnable runTask, ReloadCallback reloadCallback) {
        this.onRetry = runTask;
        this.onFailure = reloadCallback;
    }

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;
        if (retryPending) {
            this.showErrorDialog(activity);
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        this.activity = null;
        if (dialog != null) {
            CommonWhiteDialog temp = dialog;
            // The field is cleared before dismiss(), so anything reacting to the dismissal already
            // sees no dialog.
            dialog = null;
            temp.dismiss();
        }
    }

    @Override
    public final Single run(HashMap params) {
        ConfigBean localConfig;
        CommonRepository.getInstance();

        localConfig = ApiConfigProxy.getInstance().config;
        if (localConfig != null) {
            // Fire-and-forget refresh that is never disposed and whose errors go to
            // DataCenterRxHandler(8); nothing waits for it here.
            SingleSubscribeProxy refreshProxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(CommonRepository.getConfig());
            refreshProxy.subscribe(Functions.emptyConsumer(), new DataCenterRxHandler(8));
        }

        TestConfigProxy testProxy = TestConfigProxy.getInstance();
        if (testProxy.config != null) {
            SingleSubscribeProxy refreshProxy = AutoDispose.autoDisposable(ScopeProvider.UNBOUND).apply(CommonRepository.getTestConfig());
            refreshProxy.subscribe(Functions.emptyConsumer(), new DataCenterRxHandler(9));
        }

        ConfigBean apiConfig = ApiConfigProxy.getInstance().config;
        // Example: with a cached API config but no test config, the zip gets the API value at once
        // and waits only for the test fetch, while the API refresh also runs.
        Single apiSingle = apiConfig == null ? CommonRepository.getConfig() : Single.just(apiConfig);

        com.calvenia.datacenter.http.modules.base.base.test.beans.ConfigBean testCfg =
                TestConfigProxy.getInstance().config;

        Single testSingle = testCfg == null ?
                CommonRepository.getTestConfig() : Single.just(testCfg);

        // SingleDoOnError runs CheckConfigErrorHandler only as a side effect; the error still ends
        // this Single.
        return new SingleDoOnError(
                Single.zip(apiSingle, testSingle, new DataCenterRxHandler(10))
                        .map(new DataCenterRxHandler(11))
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new DataCenterRxHandler(15))
                        .observeOn(AndroidSchedulers.mainThread()),
                new CheckConfigErrorHandler(this)
        );
    }

    public final void showErrorDialog(ComponentActivity ctx) {
        CommonWhiteDialog cnfDialog = new ConfigErrorDialog(this, ctx);
        cnfDialog.setContent(ctx.getString(R.string.app_splash_configure_error));
        cnfDialog.setConfirmText(ctx.getString(R.string.app_common_retry));
        cnfDialog.setCancelable(false);
        // With errorCount 1 only Retry is shown; at 2 or more a service button also appears,
        // handled by ConfigErrorDialogListener.onCancel.
        if (this.errorCount > 1) {
            cnfDialog.setCancelText(ctx.getString(R.string.app_common_service));
        } else {
            cnfDialog.hideCancelButton();
        }
        cnfDialog.listener = new ConfigErrorDialogListener(this);
        cnfDialog.show();
        // Set after show(); the dialog is kept in the field so detach can dismiss it.
        cnfDialog.setOnDismissListener(new CheckConfigDismissHandler(this, 0));
        this.dialog = cnfDialog;
    }
}
