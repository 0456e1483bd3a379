/*
 * Fetches version information from check_version_url in params or, without it, from the configured
 * endpoint list. CheckVersionUpgradeHandler then maps the result to the Single this task returns.
 * On attach it re-opens the retry dialog if retryPending is set; otherwise it shows the stored
 * upgrade info through the shared UpgradeDialogManager. detach closes both kinds of dialog for the
 * activity that is leaving, and the retry button reruns the current task through onRetry.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.manager.init.NextTaskRunnable;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoOnError;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckVersionTask extends Task {
    public final NextTaskRunnable onRetry;

    public CommonWhiteDialog dialog;
    public boolean retryPending = false;
    public int errorCount = 0;
    /**
     * When this is set and no retry is pending, attach shows it as an upgrade dialog on the newly
     * attached activity.
     */
    public AndroidBean upgradeInfo;
    public SingleEmitter emitter;

    public CheckVersionTask(NextTaskRunnable runTask) {
        this.onRetry = runTask;
    }

    @Override
    public final void attach(SplashActivity activity) {
        this.activity = activity;
        if (this.retryPending) {
            this.showErrorDialog(activity);
        } else {
            AndroidBean info = this.upgradeInfo;
            if (info != null) {
                if (UpgradeDialogManager.instance == null) {
                    UpgradeDialogManager.instance = new UpgradeDialogManager();
                }
                UpgradeDialogManager manager = UpgradeDialogManager.instance;
                manager.showUpgradeDialog(activity, info, new CheckVersionUpgradeHandler(this));
            }
        }
    }

    @Override
    public final void detach(ComponentActivity activity) {
        // 清理 Task 引用
        this.activity = null;

        // 1) 关闭重试确认弹窗（CommonWhiteDialog）
        if (dialog != null) {
            CommonWhiteDialog temp = dialog;
            dialog = null;
            temp.dismiss();
        }

        // 2) 关闭全局缓存里绑定这个 Activity 的升级弹窗
        if (UpgradeDialogManager.instance == null) {
            UpgradeDialogManager.instance = new UpgradeDialogManager();
        }
        UpgradeDialogManager mgr = UpgradeDialogManager.instance;
        WeakHashMap map = mgr.dialogs;

        // The lookup is keyed by activity, so only the leaving activity's dialog is closed; as
        // WeakHashMap keys, activities are not kept alive by this map.
        AppUpgradeDialog appUpgradeDialog = (AppUpgradeDialog) map.get(activity);
        if (appUpgradeDialog != null) {
            // AppCompatDialog 继承自 Dialog，dismiss() 是公开方法，可以直接调用
            appUpgradeDialog.dismiss();
            // Removing the entry stops the map from returning a dialog that is already dismissed.
            map.remove(activity);
        }
    }

    @Override
    public final Single run(HashMap args) {
        Object value = args.get("check_version_url");
        String url;
        // A missing key and a non-String value both fall back to the endpoint list.
        if (value instanceof String) {
            url = (String) value;
        } else {
            url = null;
        }
        Single versionSingle;

        CommonRepository.getInstance();
        AtomicInteger cfgVer = Api.sequence;

        if (url != null) {
            // The explicit URL is the only entry, so the request starts at index 0.
            versionSingle = Api.requestAt(0, 0, Collections.singletonList(url));
        } else {
            CommonRepository.getInstance();
            // This assumes the server config data and its endpoint list are loaded; a null
            // anywhere in this chain throws.
            List<String> endpoints = ServerConfigProxy.getInstance().serverConfig.getData().getEndpoints2();

            String lastSuccess = AppProxy.getInstance().appInfo.getLastSuccessServerConfigUrl();

            // Starts at the last URL that worked. Example: endpoints [a, b, c] with b stored gives
            // startIndex 1; an empty or unmatched value keeps 0.
            int startIndex = 0;
            if (!TextUtils.isEmpty(lastSuccess)) {
                for (int i = 0, size = endpoints.size(); i < size; ++i) {
                    if (lastSuccess.equals(endpoints.get(i))) {
                        startIndex = i;
                        break;
                    }
                }
            }
            versionSingle = Api.requestAt(startIndex, startIndex, endpoints);
        }
        // onErrorReturn(16) turns request errors, and errors from map(18), into a value before
        // map(17). So the doOnError handler sees only errors thrown by 16 or 17; the outer
        // SingleFlatMap maps the surviving value to the next Single.
        return (Single) new SingleFlatMap(
                new SingleDoOnError(
                        versionSingle.observeOn(AndroidSchedulers.mainThread())
                                .map(new DataCenterRxHandler(18))
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturn(new DataCenterRxHandler(16))
                                .map(new DataCenterRxHandler(17))
                                .observeOn(AndroidSchedulers.mainThread()),
                        new CheckVersionUpgradeHandler(this)
                ),
                new CheckVersionUpgradeHandler(this)
        );
    }

    public final void showErrorDialog(ComponentActivity ctx) {
        CommonWhiteDialog cnfDialog = new CommonWhiteDialog(ctx);
        cnfDialog.setContent(ctx.getString(R.string.app_splash_edition_error));
        cnfDialog.setConfirmText(ctx.getString(R.string.app_common_retry));
        cnfDialog.setCancelable(false);
        // With errorCount 1 only Retry is shown; above 1 a service button appears, handled by
        // VersionErrorDialogListener.onCancel.
        if (this.errorCount > 1) {
            cnfDialog.setCancelText(ctx.getString(R.string.app_common_service));
        } else {
            cnfDialog.hideCancelButton();
        }
        cnfDialog.listener = new VersionErrorDialogListener(this);
        cnfDialog.show();
        cnfDialog.setOnDismissListener(new TaskDismissListener(this, 0));
        // Stored so detach can dismiss the dialog when the activity leaves.
        this.dialog = cnfDialog;
    }
}
