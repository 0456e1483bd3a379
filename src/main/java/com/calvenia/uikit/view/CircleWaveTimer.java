/*
 * CountDownTimer that ticks every 16 ms. On each tick it adds the milliseconds since the previous
 * tick to the wave's elapsedMillis and redraws the wave. On finish it clears the wave's timer
 * reference.
 */
package com.calvenia.uikit.view;

import android.os.CountDownTimer;

/**
 * <p>驱动水波动画的计时器，每 16ms 累加已用时间并重绘</p>
 */
class CircleWaveTimer extends CountDownTimer {

    public final CircleWave wave;

    public final long[] lastTickHolder;

    public CircleWaveTimer(final CircleWave wave, final long millisInFuture, final long[] lastTickHolder) {
        super(millisInFuture, 16);
        this.wave = wave;
        this.lastTickHolder = lastTickHolder;
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        // Example: the previous value 1000 and the current value 984 add 16. The holder is updated
        // afterward, so each interval is counted once.
        wave.elapsedMillis += lastTickHolder[0] - millisUntilFinished;
        lastTickHolder[0] = millisUntilFinished;
        wave.invalidate();
    }

    @Override
    public final void onFinish() {
        wave.timer = null;
        wave.invalidate();
    }
}
