/*
 * Shows a one-button statement dialog at startup and holds the Single until the user confirms. run
 * builds that Single on the main thread from DispatchAdapter(this, 2), and pendingEmitter is the
 * emitter StatementDialogListener completes. Unlike PrivacyTask, attach shows the dialog every
 * time, pending emitter or not; detach dismisses it and TaskDismissListener mode 3 clears the
 * field.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.HashMap;

public class StatementTask extends Task {
    public SingleEmitter pendingEmitter;
    public CommonWhiteDialog dialog;

    @Override
    public final void attach(SplashActivity activity) {
        super.attach(activity);
        showDialog(activity);
    }

    @Override
    public final void detach(ComponentActivity activity) {
        super.detach(activity);
        // Nulling dialog first keeps the field null even though the dismiss listener also runs
        // during dismiss.
        if (dialog != null) {
            CommonWhiteDialog temp = dialog;
            dialog = null;
            temp.dismiss();
        }
    }

    @Override
    public final Single run(HashMap params) {
        return new SingleSubscribeOn<>(new SingleCreate<>(new DispatchAdapter(this, 2)), AndroidSchedulers.mainThread());
    }

    public final void showDialog(ComponentActivity activity) {
        final CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setTitle("");
        // The app name is passed twice as format arguments to I18nUtil.format.
        dialog.setContent(I18nUtil.format(activity.getString(R.string.app_splash_statement_content), activity.getString(R.string.app_name), activity.getString(R.string.app_name)));
        dialog.setConfirmText(activity.getString(R.string.app_splash_statement_confirm));
        dialog.setContentGravityStart();
        // With the cancel button hidden and cancelable false, confirm is the only button that
        // closes the dialog.
        dialog.hideCancelButton();
        dialog.setCancelable(false);

        dialog.listener = new StatementDialogListener(this);

        dialog.show();
        dialog.setOnDismissListener(new TaskDismissListener(this, 3));

        this.dialog = dialog;
    }
}
