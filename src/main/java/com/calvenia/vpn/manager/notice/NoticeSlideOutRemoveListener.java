/*
 * Removes a notice line from the frame after its slide-out animation ends.
 */
package com.calvenia.vpn.manager.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.calvenia.uikit.util.ViewUtils;

class NoticeSlideOutRemoveListener extends AnimatorListenerAdapter {
    public final NoticeItemView item;

    public NoticeSlideOutRemoveListener(NoticeItemView item) {
        super();
        this.item = item;
    }

    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // This also runs when the animation is cancelled, because Android calls onAnimationEnd for
        // cancelled animators too.
        ViewUtils.removeFromParent(item);
    }
}
