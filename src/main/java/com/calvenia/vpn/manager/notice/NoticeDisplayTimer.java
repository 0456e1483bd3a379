/*
 * Five-second countdown started after a notice slides in; when it ends it runs the completion step
 * it was given.
 */
package com.calvenia.vpn.manager.notice;

import android.os.CountDownTimer;

import androidx.activity.NoticeQueueStep;

class NoticeDisplayTimer extends CountDownTimer {
    public final NoticePlayer player;
    public final NoticeQueueStep onFinish;

    public NoticeDisplayTimer(NoticePlayer player, NoticeQueueStep onFinish) {
        super(5000L, 5000L);
        this.player = player;
        this.onFinish = onFinish;
    }

    public final void onFinish() {
        // The reference is cleared first, so the step never sees this finished timer as still
        // running.
        player.displayTimer = null;
        onFinish.run();
    }

    public final void onTick(long j) {
    }
}
