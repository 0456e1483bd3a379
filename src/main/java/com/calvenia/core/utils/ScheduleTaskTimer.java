/*
 * A package-private CountDownTimer subclass built with zero duration and zero interval; its tick
 * handler does nothing.
 */
package com.calvenia.core.utils;

import android.os.CountDownTimer;

class ScheduleTaskTimer extends CountDownTimer {

    protected ScheduleTaskTimer() {
        super(0L, 0L);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        throw null;
    }
}
