/*
 * Draws a repeating ring animation. setDuration stores the cycle length in milliseconds and starts
 * a CircleWaveTimer. On each tick the timer adds the real time passed to elapsedMillis and
 * invalidates the view. onDraw turns elapsedMillis into ring progress values spaced intervalMillis
 * apart. Detaching from the window cancels the timer.
 */
package com.calvenia.uikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * <p>圆圈水波进度条动画效果</p>
 */
public class CircleWave extends View {

    public int strokeWidth;

    public int color;

    public long durationMillis;

    public long elapsedMillis;

    public long intervalMillis;

    public float initRadiusRatio;

    public CountDownTimer timer;

    public CircleWave(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        getWidth();
        // A zero duration draws nothing, which also avoids the modulo and division by zero below.
        if (durationMillis == 0) return;
        // Example: with duration 2000 and elapsed 5000, the result is 1000 + 2000 = 3000. After
        // the first cycle, rings started in the previous cycle are still counted. At elapsed 4000
        // the result is exactly 2000, whose progress of 1 is skipped.
        long totalElapsed = elapsedMillis % durationMillis;
        if (elapsedMillis > durationMillis) {
            totalElapsed += durationMillis;
        }

        // Steps back one interval per ring; only rings below progress 1 are drawn. intervalMillis
        // must be positive, or this loop does not end.
        for (long elapsed = totalElapsed; elapsed > 0; elapsed -= intervalMillis) {
            // Dividing by 1f forces float division, so progress is a fraction of the cycle.
            final float progress = elapsed / 1f / durationMillis;
            if (progress < 1.0f) {
                throw null;
            }
        }
    }

    /**
     * 开始时半径
     */
    public void setInitRadiusRatio(final float initRadiusRatio) {
        if (this.initRadiusRatio == initRadiusRatio) return;
        this.initRadiusRatio = initRadiusRatio;
        invalidate();
    }

    /**
     * 设置颜色
     */
    public void setColor(final int color) {
        if (this.color != color) {
            this.color = color;
            throw null;
        }
    }

    /**
     * 设置笔画粗细
     */
    public void setStrokeWidth(final int strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            throw null;
        }
    }

    /**
     * 执行间隔
     */
    public void setInterval(final float interval) {
        // Seconds are converted to milliseconds and truncated, so 0.0165 becomes 16.
        final long intervalMillis = (long) (interval * 1000);
        if (this.intervalMillis == intervalMillis) return;
        this.intervalMillis = intervalMillis;
    }

    /**
     * 持续时间
     */
    public void setDuration(final float duration) {
        final long durationMillis = (long) (duration * 1000);
        if (this.durationMillis == durationMillis) return;
        this.durationMillis = durationMillis;
        // Any running timer is cancelled and a new one is started.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // This one-element holder is shared with the timer and keeps the last millisUntilFinished.
        // It starts equal to the timer length, so the first tick adds the time since start. With a
        // length of Long.MAX_VALUE the timer runs until it is cancelled.
        final long[] lastTickMillis = new long[]{Long.MAX_VALUE};
        timer = new CircleWaveTimer(this, lastTickMillis[0], lastTickMillis);
        timer.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling stops ticks from invalidating a detached view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
