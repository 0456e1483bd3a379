/*
 * Sets the email tab's minimum width to the phone tab's measured width plus 52dp, after the first
 * global layout when both register modes are enabled.
 */
package com.calvenia.vpn.ui;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;

class RegisterBothTabsWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RegisterActivity activity;

    public RegisterBothTabsWidthListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        RegisterActivity registerActivity = this.activity;
        // Removed first so that it runs once, and later layouts leave the width alone.
        registerActivity.phoneTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        TextView view = registerActivity.emailTab;
        // Read inside the layout callback, where the width is already measured rather than 0.
        int width = registerActivity.phoneTab.getWidth();
        ViewUtils.setMinWidth(view, SizeUtils.dp2px(52.0f) + width);
    }
}
