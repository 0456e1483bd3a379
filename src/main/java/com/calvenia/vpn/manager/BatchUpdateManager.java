package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.BatchUpdateBean;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.main.MainActivity;

import io.reactivex.internal.functions.Functions;

/**
 * Once per process, on the first MainActivity resume after init, asks the server for its batch
 * update (POST /api/base/batchUpdate). Only success matters and a failure is ignored, so the next
 * process tries again.
 */
public class BatchUpdateManager implements Application.ActivityLifecycleCallbacks {
    public static BatchUpdateManager instance;

    public boolean requested;

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity && !requested && InitManager.getInstance().finished) {
            requested = true;
            new HttpBuilder("/api/base/batchUpdate").executeAs(BatchUpdateBean.class)
                    .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
