/*
 * Package-private CountDownTimer created through its protected constructor with zero duration and
 * zero tick interval.
 */
package com.calvenia.uikit.view;

import android.os.CountDownTimer;

class CircleProgressTimer extends CountDownTimer {

    protected CircleProgressTimer() {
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
