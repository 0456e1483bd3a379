/*
 * Keeps the signed-in account's info current and tracks whether the user counts as logged out.
 * Each load requests /api/user/info, turns the InfoBean into an AccountInfoBean through
 * SelfRepository, and stores it in AccountInfoProxy. For a time-limited VIP it also arms an
 * ExpiryTimer, which shares the expiryTimer field with this class. start() must run once to wire
 * the reload triggers: app foreground, login and payment events from two repository event buses,
 * and LotteryManager refreshes. Background and logout cancel the pending load and the timer, and
 * the optional Listener hears loading changes, account resets and VIP expiry.
 */
package com.calvenia.datacenter.manager;

import android.app.Activity;
import android.os.CountDownTimer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.PaySuccessEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountManager implements LotteryManager.Listener {

    public interface Listener {
        void onLoadingChanged(boolean loading);

        void onVipExpired();

        void onAccountReset();
    }

    public static AccountManager instance;

    /**
     * Optional single observer; every callback site checks it for null first.
     */
    public Listener listener;

    public boolean started;
    /**
     * Starts true in getInstance and changes only through setLoggedOut.
     */
    public boolean loggedOut;
    /**
     * Non-null only while a load is pending; cleared by cancelLoad or by the chain's doFinally.
     */
    public ConsumerSingleObserver loadObserver;
    /**
     * Shared with ExpiryTimer, which clears it when it finishes and may store a replacement.
     */
    public CountDownTimer expiryTimer;
    /**
     * Ensures onLoadingChanged(true) fires once per loading run rather than once per call.
     */
    public boolean loading;

    public static AccountManager getInstance() {
        if (instance == null) {
            AccountManager manager = new AccountManager();
            manager.started = false;
            // Starting logged out means the first successful load flips the flag through
            // setLoggedOut(false, false).
            manager.loggedOut = true;
            instance = manager;
        }
        return instance;
    }

    public final void cancelLoad() {
        if (loadObserver != null) {
            CentralHub.getInstance(ILogger.class)
                    .warn("com.calvenia.datacenter.manager.AccountManager", "Cancel load account info");
            // Disposing also runs the chain's doFinally, which resets loading and reports
            // onLoadingChanged(false).
            loadObserver.dispose();
            loadObserver = null;
        }
    }

    public final void loadAccountInfo() {
        // Outside the foreground, or before VerifyRepository is initialized, the call does
        // nothing; a later foreground, login, payment or lottery refresh calls it again.
        if (AppUtils.getInstance().foreground && VerifyRepository.getInstance().initialized) {
            // Only one response may be applied, so any earlier request is dropped; its doFinally
            // reports false just before the true below.
            cancelLoad();

            CentralHub.getInstance(ILogger.class)
                    .warn("com.calvenia.datacenter.manager.AccountManager", "Start load account info");
            if (!loading) {
                loading = true;
                {
                    Listener listener = this.listener;
                    if (listener != null) {
                        listener.onLoadingChanged(true);
                    }
                }
            }

            SelfRepository repository = SelfRepository.getInstance();
            Single<AccountInfoBean> single = new HttpBuilder("/api/user/info")
                    .executeAs(InfoBean.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(info -> repository.toAccountInfo((InfoBean) info))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        loadObserver = null;
                        loading = false;
                        Listener listener = this.listener;
                        if (listener != null) {
                            listener.onLoadingChanged(false);
                        }
                    });
            ConsumerSingleObserver<AccountInfoBean> observer = new ConsumerSingleObserver<>(accountInfo -> {
                // A null result is stored as well, clearing the cached account.
                AccountInfoProxy.getInstance().setAccountInfo(accountInfo);

                if (accountInfo == null) {
                    // A null account counts as logged out, and notify=false keeps onVipExpired
                    // from firing.
                    setLoggedOut(true, false);
                } else {
                    setLoggedOut(false, false);

                    // Traffic billing (types 1 and 2) ends when the quota is used up.
                    if (accountInfo.getBilling_type() != 0 && !accountInfo.isTrafficValid()
                            && listener != null) {
                        listener.onAccountReset();
                    }

                    // Keeps a single live timer, so an earlier expiry cannot fire after a reload,
                    // even one that schedules no new timer.
                    if (expiryTimer != null) {
                        expiryTimer.cancel();
                        expiryTimer = null;
                    }
                    // The difference is used directly as milliseconds. For example, expiry
                    // 1,000,000 with server time 400,000 arms a 600,000 ms timer; lifelong VIPs, a
                    // zero expiry or an expiry already passed arm none.
                    long time = accountInfo.getExpire_time_v2();
                    if (!accountInfo.isLifelongVip()) {
                        if (time > 0) {
                            long delta = time - CommonRepository.getInstance().getServerTime();
                            if (delta > 0) {
                                (expiryTimer = new ExpiryTimer(this, delta, delta))
                                        .start();
                            }
                        }
                    }
                }
            }, throwable -> {
            });
            single.subscribe(observer);
            loadObserver = observer;
        }
    }

    /**
     * Acts only on a real change. onVipExpired fires only on a switch to logged out with
     * notify=true, and within these files only ExpiryTimer passes true.
     */
    public final void setLoggedOut(boolean loggedOut, boolean notify) {
        if (this.loggedOut != loggedOut) {
            this.loggedOut = loggedOut;

            if (loggedOut) {
                if (notify) {
                    Listener listener = this.listener;
                    if (listener != null) {
                        listener.onVipExpired();
                    }
                }
            }
        }
    }

    /**
     * LotteryManager calls this after every description load, so each lottery refresh also reloads
     * the account.
     */
    @Override
    public final void onRefresh() {
        loadAccountInfo();
    }

    @Override
    public final void onDescLoaded(DescBean desc) {
    }

    /**
     * Repeated calls return early; the first one loads immediately and then registers every
     * trigger.
     */
    public final void start() {
        if (started) {
            return;
        }
        started = true;
        loadAccountInfo();
        VerifyRepository.getInstance().getEventBus().register(this);
        ShopRepository.getInstance().getEventBus().register(this);
        AppUtils.addListener(new AppUtils.Listener() {
            @Override
            public void onForeground(Activity activity) {
                loadAccountInfo();
            }

            @Override
            public void onBackground() {
                // The timer is dropped while in the background; the reload on returning to the
                // foreground re-arms it from fresh data.
                cancelLoad();
                if (expiryTimer != null) {
                    expiryTimer.cancel();
                    expiryTimer = null;
                }
            }
        });
        LotteryManager.getInstance().listeners.add(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        loadAccountInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        cancelLoad();
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        // Clears the cached account before the flag, and passes no notification, so logging out
        // never reports VIP expiry.
        AccountInfoProxy.getInstance().setAccountInfo(null);
        setLoggedOut(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        this.loadAccountInfo();
    }
}
