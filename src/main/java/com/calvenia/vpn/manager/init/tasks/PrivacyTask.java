/*
 * Holds startup until the user agrees to the privacy policy. run returns a Single built on the
 * main thread from DispatchAdapter(this, 1), and consentEmitter is the emitter
 * PrivacyDialogListener completes on agreement. The dialog follows the screen: attach shows it
 * again while consent is pending, detach dismisses it, and the dismiss listener clears the dialog
 * field.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.text.SpannableString;
import android.text.Spanned;

import androidx.activity.ComponentActivity;

import com.aerofleck.odyssey.R;
import com.calvenia.vpn.ui.SplashActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.HashMap;

public class PrivacyTask extends Task {
    public SingleEmitter consentEmitter;
    public CommonWhiteDialog dialog;

    /**
     * A null consentEmitter means nothing waits on consent, so no dialog is shown.
     */
    @Override
    public final void attach(SplashActivity activity) {
        super.attach(activity);
        if (consentEmitter != null) {
            showDialog(activity);
        }
    }

    /**
     * The field is nulled before dismiss; TaskDismissListener mode 2 nulls it too, so it ends null
     * either way.
     */
    @Override
    public final void detach(ComponentActivity activity) {
        super.detach(activity);
        if (dialog != null) {
            CommonWhiteDialog temp = dialog;
            dialog = null;
            temp.dismiss();
        }
    }

    @Override
    public final Single run(HashMap params) {
        return new SingleSubscribeOn<>(new SingleCreate<>(new DispatchAdapter(this, 1)), AndroidSchedulers.mainThread());
    }

    public final void showDialog(ComponentActivity activity) {
        final CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setTitle(activity.getString(R.string.app_privacy_policy_dialog_title));

        dialog.setCancelText(activity.getString(R.string.app_common_refuse));
        dialog.setConfirmText(activity.getString(R.string.app_common_agree));

        String string = activity.getString(R.string.app_privacy_policy_dialog_content);
        SpannableString spannableString = new SpannableString(string);

        String matchString = activity.getString(R.string.app_login_user_agreement);
        // indexOf links only the first occurrence, and -1, when the localized text lacks the
        // phrase, leaves it plain; a match at 10 of a 14-character phrase spans 10 to 24, end
        // exclusive.
        int start = string.indexOf(matchString);

        if (start != -1) {
            spannableString.setSpan(
                    new UserAgreementLinkSpan(activity),
                    start,
                    start + matchString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        String matchString2 = activity.getString(R.string.app_login_privacy_policy);
        int start2 = string.indexOf(matchString2);

        if (start2 != -1) {
            spannableString.setSpan(
                    new PrivacyPolicyLinkSpan(activity),
                    start2,
                    start2 + matchString2.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        dialog.setContent(
                spannableString
        );
        dialog.setContentGravityStart();
        // Not cancelable, so back or outside taps cannot close it; only the buttons or detach do.
        dialog.setCancelable(false);

        dialog.listener = new PrivacyDialogListener(this);

        dialog.show();
        // Mode 2 makes the listener clear this task's dialog field whenever the dialog closes.
        dialog.setOnDismissListener(new TaskDismissListener(this, 2));

        this.dialog = dialog;
    }
}
