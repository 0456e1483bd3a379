/*
 * Restores or creates a login during start-up and never fails init. An initialized
 * VerifyRepository needs no work, and a stored token triggers a verify call. With no token, an
 * automatic guest login is tried once, provided the API config allows guest registration. Errors
 * are turned into an empty Optional, and DispatchHandler(23) runs on every success.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.text.TextUtils;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.CommonUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class CheckLoginTask extends Task {
    @Override
    public final Single run(HashMap hashMap) {
        Optional none;
        Single optionalSingle;
        if (VerifyRepository.getInstance().initialized) {
            none = Optional.EMPTY;
            optionalSingle = Single.just(none);

        } else {
            SelfRepository.getInstance();
            if (!TextUtils.isEmpty(SelfInfoProxy.getInstance().token)) {
                VerifyRepository vr = VerifyRepository.getInstance();
                // Only this branch has its own error hook (DispatchHandler(5)), which runs before
                // the error is replaced by EMPTY below.
                optionalSingle = vr.taskManager.submit(new VerifyCallable(vr, 1))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new DispatchHandler(5));

            } else {
                ConfigBean config = CommonUtils.getApiConfig().config;
                // A guest login needs a loaded API config with guest registration on and no
                // earlier automatic guest login recorded.
                if (config != null && config.isIs_guest_register()) {
                    VerifyRepository.getInstance();
                    if (!AppProxy.getInstance().appInfo.isHasAutoGuestLoggedIn()) {
                        VerifyRepository vr = VerifyRepository.getInstance();
                        optionalSingle = (Single) vr.taskManager.submit(new VerifyCallable(vr, 2));

                    } else {
                        none = Optional.EMPTY;
                        optionalSingle = Single.just(none);
                    }

                } else {
                    none = Optional.EMPTY;
                    optionalSingle = Single.just(none);
                }
            }
        }

        VerifyRepository.getInstance();
        AppProxy proxy = AppProxy.getInstance();
        AppInfo info = proxy.appInfo;
        // Runs on every path and before any submitted call finishes, so the flag is saved even if
        // the guest login fails. Example: a first launch with no token submits kind 2 and saves
        // true; the next launch without a token returns EMPTY at once.
        if (!info.isHasAutoGuestLoggedIn()) {
            info.setHasAutoGuestLoggedIn(true);
            proxy.saveAppInfo();
        }

        none = Optional.EMPTY;
        return optionalSingle
                .onErrorReturnItem(none)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new DispatchHandler(23));
    }
}
