/*
 * Starts the five-second display timer once a notice has fully slid in, passing on the completion
 * step from play.
 */
package com.calvenia.vpn.manager.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.activity.NoticeQueueStep;

class NoticeSlideInEndListener extends AnimatorListenerAdapter {
    /**
     * Android calls onAnimationEnd after onAnimationCancel as well, so this flag tells a finished
     * slide from a cancelled one.
     */
    public boolean cancelled;
    public final NoticePlayer player;
    public final NoticeQueueStep onComplete;

    public NoticeSlideInEndListener(NoticePlayer player, NoticeQueueStep onComplete) {
        super();
        this.player = player;
        this.onComplete = onComplete;
        this.cancelled = false;
    }

    public final void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        this.cancelled = true;
    }

    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (cancelled) return;
        NoticePlayer noticePlayerVar = player;
        // Any running timer is cancelled first, so only one countdown per player can reach its
        // completion step.
        if (noticePlayerVar.displayTimer != null) {
            noticePlayerVar.displayTimer.cancel();
            noticePlayerVar.displayTimer = null;
        }
        noticePlayerVar.displayTimer = new NoticeDisplayTimer(noticePlayerVar, onComplete);
        noticePlayerVar.displayTimer.start();
    }
}
