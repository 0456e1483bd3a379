package com.calvenia.vpn.manager.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class NoticePlayer$4 extends AnimatorListenerAdapter {
    public final NoticePlayer player;

    public NoticePlayer$4(NoticePlayer player) {
        super();
        this.player = player;
    }

    /**
     * Drops the reference once the slide-in ends or is cancelled.
     */
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        (player).slideInAnimator = null;
    }
}
