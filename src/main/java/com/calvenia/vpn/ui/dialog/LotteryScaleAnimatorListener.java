/*
 * Copies each animated value as equal X and Y scale onto the success dialog's content layout, so
 * the layout grows or shrinks evenly.
 */
package com.calvenia.vpn.ui.dialog;

import android.animation.ValueAnimator;

public final class LotteryScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final LotterySuccessDialog dialog;

    public LotteryScaleAnimatorListener(LotterySuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        float scale = (Float) animation.getAnimatedValue();
        dialog.contentLayout.setScaleX(scale);
        dialog.contentLayout.setScaleY(scale);
    }
}
