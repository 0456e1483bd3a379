/*
 * Serves several callback roles, with kind choosing how accept reads its value. As a Consumer,
 * kind 2 treats the value as a Throwable and shows it as an error unless the call was cancelled;
 * every other kind opens the value as a URL through RouterImpl. As a DialogBuilder it builds the
 * pay-finish dialog with PayFinishDialogListener attached. As a Function it maps an Integer to
 * Optional.EMPTY.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import androidx.core.content.ContextCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.MessageDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Set;

public final class PayFinishHandler implements DialogManager.DialogBuilder, Function, Consumer, MessageDialog.Listener,
        NoticeDialog.Listener {

    public final int kind;

    public PayFinishHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Sets kind to 0, so accept treats its value as a URL.
     */
    public PayFinishHandler(PayManager manager) {
        kind = 0;
    }

    @Override
    public Object apply(Object o) {
        Integer value = (Integer) o;
        Set paths = CheckLoginInterceptor.loginExemptActivities;
        return Optional.EMPTY;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 2: {
                Throwable throwable = (Throwable) o;
                // A user-cancelled API call arrives as an ApiException with RESPONSE_CODE_CANCEL
                // and is dropped silently; every other failure, including non-API exceptions, is
                // shown through the toast service.
                if (!(throwable instanceof ApiException) || ((ApiException) throwable).code != HttpResponseBaseBean.RESPONSE_CODE_CANCEL) {
                    CentralHub.getInstance(IToast.class).showError(throwable);
                }
                return;
            }
            default: {
                String url = (String) o;
                RouterImpl.getInstance().openUrl(url);
                return;
            }
        }
    }

    @Override
    public Dialog create(Activity activity) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);

        SpanUtils span = new SpanUtils();
        span.append(activity.getString(R.string.app_pay_finish_dialog_content1) + "\n\n");
        span.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(14.0F);

        span.append(I18nUtil.format(activity.getString(R.string.app_pay_finish_dialog_tip1),
                activity.getString(R.string.app_pay_finish_dialog_content_confirm)).concat("\n"));
        span.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(12.0F);

        span.append(I18nUtil.format(activity.getString(R.string.app_pay_finish_dialog_tip2),
                activity.getString(R.string.app_pay_finish_dialog_content_cancel)));
        span.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(12.0F);

        dialog.setContent(span.create());
        dialog.setContentGravityStart();

        // With cancelable false, the back key cannot close the dialog; the user must pick one of
        // its buttons.
        dialog.setCancelable(false);

        dialog.setCancelText(activity.getString(R.string.app_pay_finish_dialog_content_cancel));
        dialog.setConfirmText(activity.getString(R.string.app_pay_finish_dialog_content_confirm));

        dialog.listener = new PayFinishDialogListener();

        return dialog;
    }
}
