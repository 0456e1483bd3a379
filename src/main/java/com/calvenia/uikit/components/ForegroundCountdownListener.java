/*
 * Implements the AppUtils listener to receive foreground and background notifications; the
 * background callback reads the elapsed-realtime clock.
 */
package com.calvenia.uikit.components;

import android.app.Activity;
import android.os.SystemClock;

import com.calvenia.core.utils.AppUtils;

class ForegroundCountdownListener implements AppUtils.Listener {

    @Override
    public final void onForeground(Activity activity) {
        throw null;
    }

    @Override
    public final void onBackground() {
        SystemClock.elapsedRealtime();
        throw null;
    }
}
