/*
 * Listener for a notice slide-out animation whose only effect is writing null into
 * NoticePlayer.slideOutAnimator; removing the old item view belongs to
 * NoticeSlideOutRemoveListener, not here.
 */
package com.calvenia.vpn.manager.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class NoticeSlideOutClearListener extends AnimatorListenerAdapter {
    public final NoticePlayer player;

    public NoticeSlideOutClearListener(NoticePlayer player) {
        super();
        this.player = player;
    }

    /**
     * Drops the reference once the slide-out ends or is cancelled.
     */
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        player.slideOutAnimator = null;
    }
}
