/*
 * Builds an overlay dialog that lets touches pass through and never takes focus: it drops the
 * window animation, sets the not-touchable and not-focusable flags, removes the dim that the base
 * setup added, and turns cancelling off.
 */
package com.calvenia.uikit.dialog;

import android.os.Bundle;
import android.view.WindowManager;

public abstract class BaseEffectDialog extends KeepBarDialog {

    protected BaseEffectDialog() {
        super(null);
    }

    @Override
    public final int getWindowAnimationResId() {
        return 0;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        final var w = this.getWindow();
        if (null != w) {
            w.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        this.setCancelable(false);
    }
}
