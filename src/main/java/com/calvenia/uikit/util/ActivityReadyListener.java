/*
 * A one-shot AppUtils listener: on a foreground event it removes itself from the listener list and
 * then passes the activity to the stored callback, so later foreground events no longer reach it;
 * background events are ignored.
 */
package com.calvenia.uikit.util;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.calvenia.core.utils.AppUtils;

class ActivityReadyListener implements AppUtils.Listener {
    public final Consumer callback;

    public ActivityReadyListener(Consumer callback) {

        this.callback = callback;
    }

    @Override
    public final void onForeground(Activity activity) {
        AppUtils.getInstance().listeners.remove(this);
        callback.accept(activity);
    }

    @Override
    public final void onBackground() {
    }
}
