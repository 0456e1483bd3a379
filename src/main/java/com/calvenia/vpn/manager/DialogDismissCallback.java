/*
 * Dismiss listener that reports a dialog's closing to a ReloadCallback by passing Optional.EMPTY,
 * so the callback gets a signal without any result value.
 */
package com.calvenia.vpn.manager;

import android.content.DialogInterface;

import com.calvenia.core.Optional;
import com.calvenia.uikit.util.ReloadCallback;

public final class DialogDismissCallback implements DialogInterface.OnDismissListener {
    public final ReloadCallback listener;

    public DialogDismissCallback(ReloadCallback reloadCallback) {
        this.listener = reloadCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.listener.accept(Optional.EMPTY);
    }
}
