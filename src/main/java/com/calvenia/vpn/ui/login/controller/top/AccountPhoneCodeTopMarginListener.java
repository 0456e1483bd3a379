/*
 * One-shot layout listener that positions the phone-code tab label after the account label once
 * the account label has a measured width, e.g. a 100 px label at density 3 gives a start margin of
 * 100 + 156 = 256 px.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.view.ViewTreeObserver;

import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;

class AccountPhoneCodeTopMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AccountPhoneCodeTopController controller;

    public AccountPhoneCodeTopMarginListener(AccountPhoneCodeTopController accountPhoneCodeTopController) {
        this.controller = accountPhoneCodeTopController;
    }

    @Override
    public final void onGlobalLayout() {
        // Removes itself on the first callback, so the margin is set once and later layouts don't
        // move the label.
        this.controller.accountView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // 按账户标签宽度调整手机验证码标签位置
        ViewUtils.setMarginStart(controller.phoneCodeView, (this.controller.accountView.getWidth() + SizeUtils.dp2px(52f)));
    }
}
