/*
 * Subclasses the platform CountDownTimer, passing zero for both the total duration and the tick
 * interval.
 */
package com.calvenia.uikit.components;

import android.os.CountDownTimer;

class ForegroundTickTimer extends CountDownTimer {
    protected ForegroundTickTimer() {
        super(0L, 0L);
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        throw null;
    }

    @Override
    public final void onFinish() {
        throw null;
    }
}
