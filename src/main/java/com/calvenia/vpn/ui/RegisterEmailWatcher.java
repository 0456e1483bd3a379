/*
 * Calls refreshRegisterButton after every change to the email field, so the register button
 * follows the field's content.
 */
package com.calvenia.vpn.ui;

import android.text.Editable;
import android.text.TextWatcher;

class RegisterEmailWatcher implements TextWatcher {
    public final RegisterActivity activity;

    public RegisterEmailWatcher(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Runs after the edit is applied, so the button check sees the new text; the other two
        // callbacks are empty.
        activity.refreshRegisterButton();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
