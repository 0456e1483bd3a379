/*
 * Runnable that dismisses the dialog it wraps; DialogShowTask returns one so callers can close the
 * dialog later.
 */
package com.calvenia.vpn.manager;

import android.app.Dialog;

public final class DialogDismisser implements Runnable {
    public final Dialog dialog;

    public DialogDismisser(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
    }
}
