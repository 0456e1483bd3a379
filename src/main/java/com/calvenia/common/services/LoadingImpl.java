/*
 * Shows one loading dialog per activity, reference-counted across nested show and hide calls. Both
 * methods share a lazily created LoadingManager that holds the count and a WeakHashMap from
 * activity to its open dialog. A dialog opens only when the count rises to 1 and closes only when
 * it falls to 0. In both cases the top activity must be a BaseActivity that is at least RESUMED.
 */
package com.calvenia.common.services;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.dialog.CommonLoadingDialog;
import com.calvenia.uikit.manager.LoadingManager;

import java.util.WeakHashMap;

public class LoadingImpl implements ILoading {
    public static LoadingImpl instance;

    @Override
    public final void hide() {
        // Created on first use and shared with show, so both methods see one count.
        if (LoadingManager.instance == null) {
            LoadingManager.instance = new LoadingManager();
        }
        LoadingManager loadingManager = LoadingManager.instance;
        // hide lowers the shared count and show raises it. E.g. show, show gives 2 with one
        // dialog; hide gives 1 and nothing happens; a second hide gives 0 and the dialog closes.
        int loadingCount = loadingManager.loadingCount - 1;
        loadingManager.loadingCount = loadingCount;
        // If the top activity is not a resumed BaseActivity at this point, the dialog stays open
        // and its map entry is kept, even though the count is already 0.
        if (loadingCount == 0) {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (baseActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    WeakHashMap<BaseActivity, CommonLoadingDialog> dialogs = loadingManager.dialogs;
                    CommonLoadingDialog dialog = dialogs.get(baseActivity);
                    if (dialog != null) {
                        dialog.dismiss();
                        // The entry is removed so that a later show at count 1 creates a new
                        // dialog.
                        dialogs.remove(baseActivity);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // The count is not clamped. Hide at 0 gives -1, and the next show gives 0 and opens
        // nothing.
        if (loadingCount < 0) {
            CentralHub.getInstance(ILogger.class).info(LoadingManager.class.getName(), "Loading not hide, because count < 0");
        }
    }

    @Override
    public final void show() {
        if (LoadingManager.instance == null) {
            LoadingManager.instance = new LoadingManager();
        }
        LoadingManager loadingManager = LoadingManager.instance;
        int loadingCount = loadingManager.loadingCount + 1;
        loadingManager.loadingCount = loadingCount;
        // A show while the top activity is not resumed still raises the count to 1, so no dialog
        // appears and the matching hide finds nothing to dismiss.
        if (loadingCount == 1) {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (baseActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    CommonLoadingDialog dialog = loadingManager.dialogs.get(baseActivity);
                    // If a dialog is already mapped to this activity, nothing new is created or
                    // shown.
                    if (dialog == null) {
                        CommonLoadingDialog loading = new CommonLoadingDialog(baseActivity);
                        loading.show();
                        // Saved so that hide can find and close this same dialog.
                        loadingManager.dialogs.put(baseActivity, loading);
                        return;
                    }
                }
            }
        } else if (loadingCount <= 0) {
            CentralHub.getInstance(ILogger.class).info(LoadingManager.class.getName(), "Loading not show");
        }
    }
}
