/*
 * Toast service that forwards text and string resources to ToastManager and turns throwables into
 * a short error toast plus an error log. The short variants use postToast and the long ones use
 * postToastText.
 */
package com.calvenia.common.services;

import android.text.TextUtils;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.db.DatabaseException;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.manager.ToastManager;

public class ToastImpl implements IToast {
    public static ToastImpl instance;

    @Override
    public final void showShort(String text) {
        ToastManager.getInstance().postToast(text);
    }

    @Override
    public final void showLong(String text) {
        ToastManager.getInstance().postToastText(text);
    }

    @Override
    public final void showShortResource(int strResId) {
        // Resource IDs are resolved against the application context.
        ToastManager.getInstance().postToast(Utils.getApp().getString(strResId));
    }

    @Override
    public final void showLongResource(int strResId) {
        ToastManager.getInstance().postToastText(Utils.getApp().getString(strResId));
    }

    @Override
    public final void showError(Throwable throwable) {
        // Database errors stay silent until VerifyRepository is initialized, and this return also
        // skips logging.
        if ((throwable instanceof DatabaseException) && !VerifyRepository.getInstance().initialized) {
            return;
        }
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).code;
            // The token-expired and need-upgrade API codes show nothing and are not logged here.
            if (code == HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED || code == HttpResponseBaseBean.RESPONSE_CODE_NEED_UPGRADE) {
                return;
            }
        }
        String msg;
        // With no localized message, as with a bare NullPointerException, the toast reads the
        // common_failed string followed by "java.lang.NullPointerException".
        if (TextUtils.isEmpty(throwable.getLocalizedMessage())) {
            msg = Utils.getApp().getString(R.string.common_failed) + throwable.getClass().getName();
        } else {
            msg = throwable.getLocalizedMessage();
        }
        showShort(msg);
        CentralHub.getInstance(ILogger.class).errorWithException(ToastImpl.class.getName(), throwable.toString(), throwable);
    }
}
