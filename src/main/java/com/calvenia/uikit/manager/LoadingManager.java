/*
 * Shows a loading dialog on each resumed BaseActivity while loadingCount is above zero, and
 * dismisses it when that activity pauses. The constructor registers the instance with the
 * application's lifecycle callbacks, so activity transitions reach onActivityResumed and
 * onActivityPaused. The dialogs map holds at most one dialog per activity, and its weak keys let a
 * finished activity be garbage-collected. loadingCount starts at zero and no method in this class
 * changes it, so a dialog appears only once the field has been set above zero.
 */
package com.calvenia.uikit.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.dialog.CommonLoadingDialog;

import java.util.WeakHashMap;

public class LoadingManager implements Application.ActivityLifecycleCallbacks {



    public final WeakHashMap<BaseActivity, CommonLoadingDialog> dialogs = new WeakHashMap<>();
    public int loadingCount;
    public static LoadingManager instance;
    public LoadingManager() {
        super();

        Utils.getApp().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if(!(activity instanceof BaseActivity)) {

        } else if(loadingCount > 0) {
            BaseActivity activity1 = (BaseActivity) activity;
            CommonLoadingDialog progressDialog = dialogs.get(activity1);
            // Checking for an existing dialog keeps a repeated resume from stacking a second
            // dialog on the same activity.
            if(progressDialog == null) {
                progressDialog = new CommonLoadingDialog(activity1);
                progressDialog.show();
                dialogs.put(activity1, progressDialog);
            }
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if(!(activity instanceof BaseActivity)) {

        } else {
            BaseActivity activity1 = (BaseActivity) activity;
            CommonLoadingDialog progressDialog = dialogs.get(activity1);
            if (progressDialog != null) {
                progressDialog.dismiss();
                dialogs.remove(activity1);
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

}
