/*
 * Text watcher for AccountTopController with empty before and during callbacks that refreshes the
 * controller's login button after each change.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.text.Editable;
import android.text.TextWatcher;

class AccountTopPasswordWatcher implements TextWatcher {
    public final AccountTopController controller;

    public AccountTopPasswordWatcher(AccountTopController accountTopController) {
        this.controller = accountTopController;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // Runs once the edit is applied, so clearing the field disables the button at once.
        this.controller.updateSubmitEnabled();
    }
}
