/*
 * Listener for a notice slide-in animation whose only effect is writing null into
 * NoticePlayer.slideInAnimator; it neither reads the animator nor starts any timer.
 */
package com.calvenia.vpn.manager.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class NoticeSlideInClearListener extends AnimatorListenerAdapter {
    public final NoticePlayer player;

    public NoticeSlideInClearListener(NoticePlayer player) {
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
