package com.calvenia.datacenter.repository;

import android.text.TextUtils;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.manager.PopMessagesManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleJust;

public class SelfRepository extends BaseRepository {

    public static SelfRepository instance;

    public static SelfRepository getInstance() {
        if (instance == null) {
            SelfRepository repository = new SelfRepository();

            // All three sources use the same listener type, but each gets its own instance.
            SelfInfoProxy.getInstance().listener = new SelfRepositoryListener(repository);

            MessageManager.getInstance().listener = new SelfRepositoryListener(repository);

            PopMessagesManager.getInstance().listener = new SelfRepositoryListener(repository);

            instance = repository;
        }
        return instance;
    }

    /**
     * Stores the info right away, then returns a Single that emits Optional.EMPTY.
     */
    public static SingleJust saveSelfInfo(InfoBean info) {
        SelfInfoProxy.getInstance().setInfo(info);

        return new SingleJust<>(Optional.EMPTY);
    }

    /**
     * Stores the freshly loaded user info, then emits the account part of it.
     */
    public final Single<AccountInfoBean> toAccountInfo(InfoBean info) {
        saveSelfInfo(info);
        return Single.just(AccountInfoBean.fromInfo(info));
    }

    /**
     * The code is stored as the token only on the first run after install while no token is
     * set yet. The return value tells whether that happened.
     */
    public static boolean applyInviteCode(String inviteCode) {
        if (CentralHub.getInstance(IInstallHelper.class).isFirstInstall()
                && TextUtils.isEmpty(SelfInfoProxy.getInstance().token)) {
            SelfInfoProxy.getInstance().setToken(inviteCode);

            return true;
        }
        return false;
    }
}
