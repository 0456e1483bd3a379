package com.calvenia.vpn.ui.invite.controller;

import android.app.Dialog;
import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.QuickLoginInfoBean;
import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

/**
 * One consumer for several callers, chosen by kind. 8 opens the quick-login page, 10 goes back to
 * the main screen once a server is activated, 3, 4 and 5 (the lottery dialogs) dismiss their
 * dialog, and the error kinds (0 poster, 2 phone auth, 6 VPN start, 7 login) show the error as a
 * toast, except a cancelled login (ApiException -1).
 */
public final class InviteCallbackHandler implements Consumer {
    public final int kind;

    public InviteCallbackHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 8: {
                String url = ((QuickLoginInfoBean) o).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    RouterImpl.getInstance().openUrl(url);
                }
                break;
            }
            case 10:
                RouterImpl.getInstance().openMain();
                break;
            case 3:
            case 4:
            case 5:
                if (o instanceof Dialog) {
                    ((Dialog) o).dismiss();
                }
                break;
            default: {
                Throwable throwable = (Throwable) o;
                if (!(throwable instanceof ApiException) || ((ApiException) throwable).code != HttpResponseBaseBean.RESPONSE_CODE_CANCEL) {
                    CentralHub.getInstance(IToast.class).showError(throwable);
                }
                break;
            }
        }
    }
}
