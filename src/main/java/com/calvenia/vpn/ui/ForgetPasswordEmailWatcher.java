/*
 * Text watcher for the email field. After each edit it asks the activity to re-evaluate whether
 * confirm is enabled. The before and during callbacks are empty, so only the settled text matters.
 */
package com.calvenia.vpn.ui;

import android.text.Editable;
import android.text.TextWatcher;

class ForgetPasswordEmailWatcher implements TextWatcher {
    public final ForgetPasswordActivity activity;

    public ForgetPasswordEmailWatcher(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int i = ForgetPasswordActivity.INIT_VALUE;
        activity.updateConfirmEnabled();
    }
}
