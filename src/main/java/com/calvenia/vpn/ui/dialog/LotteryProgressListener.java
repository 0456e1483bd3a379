/*
 * Watches the dialog's Lottie background animation. Once the animation passes 20% of its run, the
 * listener detaches itself and starts the dialog's scale animation, which goes 0 to 1.1 to 1 over
 * 300 ms and drives LotteryScaleAnimatorListener.
 */
package com.calvenia.vpn.ui.dialog;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

class LotteryProgressListener implements ValueAnimator.AnimatorUpdateListener {

    private final LotterySuccessDialog dialog;

    public LotteryProgressListener(final LotterySuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation) {
        if (animation.getAnimatedFraction() >= 0.2f) {
            // Detaching on the first qualifying frame starts the scale animation once per attach;
            // otherwise every later frame would restart it.
            dialog.animationView.removeUpdateListener(this);
            // Cancels any animator still running, so at most one scale animation drives the
            // content at a time.
            if (dialog.scaleAnimator != null) {
                dialog.scaleAnimator.cancel();
                dialog.scaleAnimator = null;
            }
            // With three evenly spaced values and a linear interpolator, the content grows to 1.1
            // in about 150 ms and then settles back to 1 in the next 150 ms.
            dialog.scaleAnimator = ValueAnimator.ofFloat(0, 1.1f, 1f);
            dialog.scaleAnimator.addUpdateListener(new LotteryScaleAnimatorListener(dialog));
            dialog.scaleAnimator.setDuration(300);
            dialog.scaleAnimator.setInterpolator(new LinearInterpolator());
            dialog.scaleAnimator.start();
        }
    }
}
