/*
 * Shows a DialogManager dialog on a given activity. The builder creates the dialog, its dismissal
 * is wired to the ReloadCallback, and after show() the task is marked SHOWN and every observer
 * gets onShown. The returned DialogDismisser closes that same dialog.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.uikit.util.ReloadCallback;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialogShowTask implements ActivityUtil.Task {
    public final DialogManager.DialogBuilder builder;
    public final DialogManager.DialogTaskImpl task;

    public DialogShowTask(DialogManager.DialogBuilder dialogBuilder, DialogManager.DialogTaskImpl dialogTaskImpl) {
        this.builder = dialogBuilder;
        this.task = dialogTaskImpl;
    }

    @Override
    public final DialogDismisser showDialog(Activity activity, ReloadCallback reloadCallback) {
        Dialog create = this.builder.create(activity);
        create.setOnDismissListener(new DialogDismissCallback(reloadCallback));
        create.show();
        DialogManager.DialogTask.State state = DialogManager.DialogTask.State.SHOWN;
        DialogManager.DialogTaskImpl dialogTaskImpl = this.task;
        dialogTaskImpl.state = state;
        // The observer list is copied first, so an observer that adds or removes observers inside
        // onShown does not disturb this loop.
        Iterator it = new ArrayList(dialogTaskImpl.observers).iterator();
        while (it.hasNext()) {
            ((DialogManager.DialogTask.Observer) it.next()).onShown();
        }
        return new DialogDismisser(create);
    }
}
