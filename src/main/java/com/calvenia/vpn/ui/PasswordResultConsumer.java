/*
 * Success consumer for ForgetPasswordActivity requests. The code chooses the reaction, and the
 * emitted Optional is ignored. Codes 0 and 1 start the activity's codeCountdown. Code 2 and any
 * other code show the password-changed toast and close the activity.
 */
package com.calvenia.vpn.ui;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;

import io.reactivex.functions.Consumer;

public final class PasswordResultConsumer implements Consumer<Optional<Object>> {
    public final int code;
    public final ForgetPasswordActivity activity;

    public PasswordResultConsumer(final ForgetPasswordActivity activity, final int code) {
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void accept(final Optional<Object> objectOptional) {
        // Codes 0 and 1 behave the same, as do 2 and default, so an unexpected code is treated as
        // a completed password change.
        switch (this.code) {
            case 0:
                this.activity.codeCountdown.start();
                return;
            case 1:
                this.activity.codeCountdown.start();
                return;
            case 2:
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_change_password_success);
                this.activity.finish();
                return;
            default:
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_change_password_success);
                this.activity.finish();
                return;
        }
    }

}
