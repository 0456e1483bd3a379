package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activity that opened a pay page: when an activity of its class is destroyed before
 * the pay-finish dialog got its turn, the dialog task is dropped.
 */
class PayActivityDestroyWatcher implements Application.ActivityLifecycleCallbacks {
    public final Class activityClass;
    public final DialogManager.DialogTask task;

    public PayActivityDestroyWatcher(Class activityClass, DialogManager.DialogTask task) {
        this.activityClass = activityClass;
        this.task = task;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass() == activityClass && task.getState() == DialogManager.DialogTask.State.PENDING) {
            task.cancel();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
