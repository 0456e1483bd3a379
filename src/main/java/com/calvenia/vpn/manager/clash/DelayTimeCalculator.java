/*
 * Maps a delay result in an RxJava chain. Mode 0 turns a raw delay into the shown value and
 * records the time spent outside it, while any other mode discards its input and returns
 * startTime.
 */
package com.calvenia.vpn.manager.clash;

import android.os.SystemClock;

import io.reactivex.functions.Function;

public final class DelayTimeCalculator implements Function {
    public final int mode;
    public final long startTime;

    public DelayTimeCalculator(int mode, long startTime) {
        this.mode = mode;
        this.startTime = startTime;
    }

    @Override
    public final Object apply(Object obj) {
        Long delay = (Long) obj;
        switch (this.mode) {
            case 0:
                if (delay.longValue() != -1L) {
                    // Remember the time spent outside the measured delay, then scale the delay
                    ClashNetManager.DelayTester.baseDelay = SystemClock.elapsedRealtime() - startTime - delay;
                    delay = (long) (delay.longValue() / ClashNetManager.DelayTester.getDelayDivisor())
                            + ClashNetManager.DelayTester.getDelayOffset();
                }
                return delay;
            default:
                return startTime;
        }
    }
}
