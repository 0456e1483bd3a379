/*
 * Builds one of three verify pipelines as a Single, picked by type, each time call runs, so every
 * call starts new work. 0 sends the close request, 1 checks the token and loads user info, and any
 * other value fetches the HTTP headers and runs them through the DispatchHandler and
 * VerifyFlowFunction steps.
 */
package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.CloseBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.Callable;

public final class VerifyCallable implements Callable {
    public final int type;
    public final VerifyRepository repository;

    public VerifyCallable(VerifyRepository repository, int type) {
        this.type = type;
        this.repository = repository;
    }

    @Override
    public final Object call() {
        switch (type) {
            case 0:
                return new HttpBuilder("/api/user/passport/close")
                        .executeOptionalAs(CloseBean.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new VerifyFlowFunction(repository, 12));
            case 1:
                SelfRepository.getInstance();
                // A missing token fails at once with a token-expired ApiException and sends no
                // request; otherwise fetchUserInfo(0) may reuse cached self info.
                return TextUtils.isEmpty(SelfInfoProxy.getInstance().token)
                        ? Single.error(new ApiException(HttpResponseBaseBean.getCodeMessage(HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED, null), HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED, null))
                        : repository.fetchUserInfo(0);
            default:
                // Each observeOn moves the next step onto the Android main thread; the final
                // flatMap runs there too because map does not switch threads.
                return CentralHub.getInstance(IHttpHeader.class)
                        .getHeaders()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new DispatchHandler(1))
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new VerifyFlowFunction(repository, 6))
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new DispatchHandler(2))
                        .flatMap(new VerifyFlowFunction(repository, 7));
        }
    }

}
