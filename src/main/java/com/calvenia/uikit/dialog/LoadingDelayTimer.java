/*
 * Counts down a single 500 ms interval for CommonLoadingDialog; ticks do nothing, and on finishing
 * it makes the progress container visible and adds the dim flag back to the window.
 */
package com.calvenia.uikit.dialog;

import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;

class LoadingDelayTimer extends CountDownTimer {

    private final CommonLoadingDialog dialog;

    public LoadingDelayTimer(final CommonLoadingDialog dialog) {
        super(500L, 500L);
        this.dialog = dialog;
    }

    @Override
    public final void onTick(final long millisUntilFinished) {

    }

    @Override
    public final void onFinish() {
        this.dialog.progressContainer.setVisibility(View.VISIBLE);

        final var w = this.dialog.getWindow();
        if (null != w) {
            w.addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
            );
        }
    }
}
