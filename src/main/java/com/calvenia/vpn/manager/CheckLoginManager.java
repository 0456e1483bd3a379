/*
 * Supplies a login check as a Single. It succeeds with 0 straight away when VerifyRepository is
 * already initialized, and otherwise defers to LoginManager on the main thread;
 * checkLoginAndSubscribe ties that check to a lifecycle scope.
 */
package com.calvenia.vpn.manager;

import androidx.core.util.Consumer;

import com.calvenia.datacenter.repository.VerifyRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CheckLoginManager {

    public static CheckLoginManager instance;
    /**
     * Lazily created on first call; checkLogin itself is static and needs no instance.
     */
    public static CheckLoginManager getInstance() {
        if (instance == null) {
            instance = new CheckLoginManager();
        }
        return instance;
    }

    public static Single checkLogin() {
        if (VerifyRepository.getInstance().initialized) {
            return Single.just(0);
        } else {
            LoginManager manager = LoginManager.getInstance();
            return Single.create(new MultiActionHandler(manager, 3))
                    .subscribeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * AutoDispose ends the subscription when the provider's scope ends, so a callback never
     * reaches a finished screen; results are observed on the main thread.
     */
    public static void checkLoginAndSubscribe(ScopeProvider provider, Consumer consumer) {
        ((SingleSubscribeProxy) checkLogin()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(provider)))
                .subscribe(new MultiActionHandler(consumer, 2), new PayFinishHandler(2));
    }

}
