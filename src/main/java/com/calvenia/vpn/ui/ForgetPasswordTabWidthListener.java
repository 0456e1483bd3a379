/*
 * One-shot layout listener that widens the email tab to the phone tab's measured width plus 52dp
 * once real sizes are known.
 */
package com.calvenia.vpn.ui;

import android.view.ViewTreeObserver;

import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;

class ForgetPasswordTabWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ForgetPasswordActivity activity;

    public ForgetPasswordTabWidthListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed before resizing, because setWidth triggers another layout pass that would
        // otherwise call this again.
        activity.phoneTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewUtils.setWidth(activity.emailTab, activity.phoneTab.getWidth() + SizeUtils.dp2px(52.0F));
    }
}
