/*
 * Shows the uikit_popup_loading layout with no window animation and turns off outside-touch
 * cancelling after the base setup, leaving cancelable at its default.
 */
package com.calvenia.uikit.dialog;

import android.os.Bundle;

import com.aerofleck.odyssey.R;

public class CommonCancelableLoadingDialog extends KeepBarDialog {

    protected CommonCancelableLoadingDialog() {
        super(null);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.uikit_popup_loading;
    }

    @Override
    public final int getWindowAnimationResId() {
        return 0;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
    }
}
