/*
 * Serves a PayConfirmDialog in two roles: as an IMEUtil callback it moves the root layout up when
 * the reported height would cover the code input, and as an RxJava Consumer it applies a coupon
 * result or an error.
 */
package com.calvenia.vpn.ui.dialog;

import android.view.View;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.uikit.util.IMEUtil;

import io.reactivex.functions.Consumer;

public final class PayConfirmCallback implements IMEUtil.Callback, Consumer {
    public final int type;
    public final PayConfirmDialog dialog;

    public PayConfirmCallback(PayConfirmDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onHeightChanged(float height) {
        // Shift the content up only as far as needed, never down
        View contentView = dialog.rootLayout;
        // Example: root height 1000, code bottom 700 and height 400 give -100, a shift of 100 up;
        // with a height of 200 the result is 100, which is clamped to 0.
        contentView.setTranslationY(Math.min(contentView.getHeight() - dialog.codeLayout.getBottom() - height, 0.0F));
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 1:
                // Type 1 treats the value as a verified coupon and reprices with its discount.
                dialog.updatePrices(((VerifyCouponBean) o).getDiscount());
                break;
            default:
                // Any other type treats the value as a failure, shows it, and reprices with no
                // discount.
                CentralHub.get(IToast.class).showError((Throwable) o);
                dialog.updatePrices(0.0);
                break;
        }
    }
}
