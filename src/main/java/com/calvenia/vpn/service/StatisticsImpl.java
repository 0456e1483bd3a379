package com.calvenia.vpn.service;

import android.os.CountDownTimer;

import com.calvenia.centralhub.services.IStatistics;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.tencent.mmkv.MMKV;

/**
 * Adds connection running time in 5-second ticks and stores the running total on every tick.
 */
public class StatisticsImpl implements IStatistics, ClashStateManager.Listener {
    public CountDownTimer timer;
    public long lastTick;
    public long totalDuration;

    public static StatisticsImpl instance;

    @Override
    public void onRunningChanged(boolean running) {
        if (running) {
            // Cancel any earlier timer first so that two timers never both add time.
            final CountDownTimer oldTimer = this.timer;
            if (oldTimer != null) {
                oldTimer.cancel();
                this.timer = null;
            }
            // The first onTick fires right after start, with millisUntilFinished just under
            // MAX_VALUE, so its elapse is near 0. A tick 5 s later adds about 5000 ms.
            lastTick = Long.MAX_VALUE;
            // A duration of MAX_VALUE means the timer in effect never finishes, so only cancel
            // stops it.
            this.timer = new CountDownTimer(Long.MAX_VALUE, 5 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // add the time passed since the previous tick to the stored total
                    long elapse = lastTick - millisUntilFinished;
                    lastTick = millisUntilFinished;
                    totalDuration += elapse;
                    MMKV mmkv = MMKV.mmkvWithID("app");
                    // totalDuration starts from the stored total (VPNProvider reads it) and is
                    // passed on every tick, not only when stopping.
                    mmkv.saveTotalDuration(totalDuration);
                }

                @Override
                public void onFinish() {
                }
            };
            timer.start();
        } else {
            // Time after the last tick, up to 5 s, is not added when stopping.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
