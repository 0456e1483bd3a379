/*
 * Shows a CommonWhiteDialog with a stored message on the given Activity, and only when the state
 * manager's weak reference to an earlier dialog is absent or already cleared. The new dialog gets
 * a RestartDialogListener and is then remembered in that reference, so a second call while it is
 * alive does nothing.
 */
package com.calvenia.vpn.manager.clash;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.aerofleck.odyssey.R;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import java.lang.ref.WeakReference;

public final class ClashDialogShower implements Consumer {
    public final ClashStateManager stateManager;
    /**
     * String resource id for the dialog body, resolved through the Activity passed to accept.
     */
    public final int messageRes;

    public ClashDialogShower(ClashStateManager stateManager, int messageRes) {
        this.stateManager = stateManager;
        this.messageRes = messageRes;
    }

    @Override
    public final void accept(Object o) {
        Activity activity = (Activity) o;
        if (stateManager.shownDialogRef == null || stateManager.shownDialogRef.get() == null) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
            dialog.setContent(activity.getString(messageRes));
            dialog.setConfirmText(activity.getString(R.string.app_home_shop));
            dialog.listener = new RestartDialogListener();
            dialog.show();
            stateManager.shownDialogRef = new WeakReference<>(dialog);
        }
    }
}
