/*
 * Fires once when the account's expiry time is reached and checks the expiry again. If the account
 * is still valid and not lifelong, it re-arms itself for the remaining time. Otherwise it marks
 * the user logged out with notification, which reaches the manager's listener as onVipExpired. It
 * works on AccountManager's expiryTimer field.
 */
package com.calvenia.datacenter.manager;

import android.os.CountDownTimer;

import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;

class ExpiryTimer extends CountDownTimer {

    public final AccountManager manager;

    public ExpiryTimer(AccountManager manager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public final void onFinish() {
        // Cleared first, so the manager never holds a timer that has already finished.
        manager.expiryTimer = null;

        AccountInfoBean accountInfoBean = AccountInfoProxy.getInstance().accountInfo;
        if (accountInfoBean != null) {
            if (accountInfoBean.isExpireTimeValid()) {
                if (!accountInfoBean.isLifelongVip()) {
                    long expire = accountInfoBean.getExpire_time_v2();
                    long delta = expire - CommonRepository.getInstance().getServerTime();
                    if (manager.expiryTimer != null) {
                        manager.expiryTimer.cancel();
                        manager.expiryTimer = null;
                    }
                    (manager.expiryTimer = new ExpiryTimer(manager, delta, delta)).start();
                }
            } else {
                // notify=true is what makes setLoggedOut call onVipExpired.
                manager.setLoggedOut(true, true);
            }
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
