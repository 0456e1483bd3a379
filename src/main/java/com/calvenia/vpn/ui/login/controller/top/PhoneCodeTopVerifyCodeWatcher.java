/*
 * Mirrors the phone watcher for the verification-code field: each edit calls refreshLoginButton,
 * so deleting the last code character disables the login button without waiting for a click.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneCodeTopVerifyCodeWatcher implements TextWatcher {
    public final PhoneCodeTopController controller;

    public PhoneCodeTopVerifyCodeWatcher(PhoneCodeTopController controller) {
      this.controller = controller;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
      controller.refreshLoginButton();
    }
}
