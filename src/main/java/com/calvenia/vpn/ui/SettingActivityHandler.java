/*
 * Handles two settings actions. When the package picker returns RESULT_OK with a package list, the
 * list is stored as the access-control set. If the proxy core is running it is then restarted,
 * with the work tied to the activity's lifecycle and errors shown as toasts. When the clear-cache
 * timer emits, the cached API config entry is removed and a non-cancelable dialog offers a
 * relaunch.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.clash.DelayFlowStep;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.github.kr328.clash.common.store.Store$stringSet$1;
import com.github.kr328.clash.service.store.ServiceStore;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.ArrayList;
import java.util.HashSet;

public final class SettingActivityHandler implements Consumer<Long>, ActivityResultCallback<ActivityResult>, AccessControlModeDialog.Listener {

    public final SettingActivity activity;

    public SettingActivityHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            if (null != data) {
                ArrayList<String> packages = data.getStringArrayListExtra(AccessControlPackageActivity.EXTRA_PACKAGES);
                if (packages != null) {
                    // The shared setting manager is created on first use if it does not exist yet.
                    if (ClashSettingManager.instance == null) {
                        ClashSettingManager.instance = new ClashSettingManager();
                    }
                    ClashSettingManager settingManager = ClashSettingManager.instance;
                    // A HashSet drops duplicate package names and makes the equality check below
                    // ignore order.
                    HashSet<String> packageSet = new HashSet<>(packages);
                    ServiceStore serviceStore = settingManager.serviceStore;
                    Single single;
                    // If the stored set already equals the selection, nothing is written, no
                    // restart happens, and the chain just completes with true.
                    if (serviceStore.b().equals(packageSet)) {
                        single = Single.just(Boolean.TRUE);
                    } else {
                        // Persist the selected packages in the service store
                        Store$stringSet$1 packagesDelegate = serviceStore.c;
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the new set is readable before the restart below
                        // begins.
                        SharedPreferences.Editor editor = packagesDelegate.a.a.a.edit();
                        editor.putStringSet("access_control_packages", packageSet);
                        editor.apply();
                        if (!ClashStateManager.getInstance().running) {
                            single = Single.just(Boolean.TRUE);
                        } else {
                            // When the core is running, it is restarted and the result then passes
                            // through DelayFlowStep(3) on the main thread. When the core is
                            // stopped, the new set is only stored.
                            Single stopObserveOn = ClashStateManager.getInstance().createRestartSingle().observeOn(AndroidSchedulers.mainThread());
                            single = new SingleFlatMap<>(stopObserveOn, new DelayFlowStep(3));
                        }
                    }
                    Single resultObserveOn = CommonUtils.withSchedulers(single).observeOn(AndroidSchedulers.mainThread());
                    // The subscription is disposed on ON_DESTROY, so the chain stops if the screen
                    // is destroyed before it finishes.
                    SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(activity.getLifecycle(),
                            Lifecycle.Event.ON_DESTROY, resultObserveOn);
                    IToast toast = CentralHub.getInstance(IToast.class);
                    // Success needs no handling, and errors are shown through the toast service
                    // via ToastErrorConsumer.
                    proxy.subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(toast, 12));
                }
            }
        }
    }

    @Override
    public void accept(Long aLong) {
        // Drop the cached API config
        CommonRepository.getInstance();
        ApiConfigProxy.getInstance();
        MMKV.mmkvWithID("data_center").removeValueForKey("data_center_api_config_9");
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContent(activity.getString(R.string.app_clear_cache_success_dialog_content));
        dialog.setConfirmText(activity.getString(R.string.app_service_exception_dialog_confirm));
        // Not cancelable, so back presses and outside taps do not dismiss it. Its button is
        // handled by RelaunchAppListener.
        dialog.setCancelable(false);
        dialog.listener = new RelaunchAppListener();
        dialog.show();
    }

}
