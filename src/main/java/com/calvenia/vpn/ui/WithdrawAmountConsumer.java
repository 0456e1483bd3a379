/*
 * When its call succeeds, sets the withdraw screen's walletBound flag and locks the address field
 * if that has not happened yet. It then starts the withdrawal for the amount captured when this
 * consumer was made.
 */
package com.calvenia.vpn.ui;

import io.reactivex.functions.Consumer;

public final class WithdrawAmountConsumer implements Consumer {

    public final WithdrawActivity activity;
    public final double amount;

    public WithdrawAmountConsumer(WithdrawActivity activity, double amount) {
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public final void accept(Object optional) {
        if (!activity.walletBound) {
            activity.walletBound = true;
            activity.addressInput.setEnabled(false);
        }
        activity.withdraw(amount);
    }

}
