/*
 * When run as an RxJava Action, clears the dialog's couponDisposable field, so the dialog no
 * longer holds that coupon subscription.
 */
package com.calvenia.vpn.ui.dialog;

import io.reactivex.functions.Action;

public final class PayConfirmClearAction implements Action {
    public final PayConfirmDialog dialog;

    public PayConfirmClearAction(PayConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.couponDisposable = null;
    }
}
