/*
 * Prompts guest users holding a valid paid plan to link an account, through a dialog queued via
 * DialogManager. The first MainActivity resume captures the current account and registers for
 * foreground and account-change events. After that, a foreground with a valid non-free plan, or an
 * account change that gains one, calls showLinkAccountTipIfNeeded. That method applies a guest
 * check, a one-hour gap since the last recorded tip and a one-dialog-at-a-time rule. The dialog's
 * observer syncs the tip when it is shown and clears dialogTask when it is dismissed.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.core.utils.AppUtils;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.main.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckOfficialAccountManager implements Application.ActivityLifecycleCallbacks, AppUtils.Listener {

    public static CheckOfficialAccountManager instance;

    /**
     * Guards the one-time registration in onActivityResumed, so later resumes of MainActivity
     * register nothing twice.
     */
    public boolean initialized;

    /**
     * Last account seen; onAccountChanged compares it with each new one, and onForeground reads
     * it.
     */
    public AccountInfoBean accountInfo;
    public DialogManager.DialogTask dialogTask;

    public final void showLinkAccountTipIfNeeded() {
        // A still-pending tip is dropped so the checks below decide afresh.
        if (dialogTask != null && dialogTask.getState() == DialogManager.DialogTask.State.PENDING) {
            dialogTask.cancel();
            dialogTask = null;
        }

        SelfRepository.getInstance();
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info == null) {
            return;
        }

        // Only guest accounts get the tip.
        if (!info.isIs_guest()) {
            return;
        }

        VPNRepository.getInstance();
        long currentTime = CommonRepository.getInstance().getServerTime();
        UserSettingInfo settingInfo = UserSettingInfoProxy.getInstance().settingInfo;
        long lastShowLinkAccountTipTime = settingInfo != null ? settingInfo.getLastShowLinkAccountTipTime() : 0;
        // One hour in milliseconds, measured in server time. Example: a tip recorded at 10:00 and
        // a server time of 10:59 differ by 3,540,000, which is under 3,600,000, so nothing is
        // shown; at 11:00 the check passes.
        if (currentTime - lastShowLinkAccountTipTime < 60 * 60 * 1000) {
            return;
        }

        // A task can only remain here if it was no longer pending, such as a tip already on
        // screen, and that blocks a second one.
        if (dialogTask != null) {
            return;
        }

        DialogManager.DialogTask dialogTask = DialogManager.getInstance().showDialog(new MultiActionHandler(this, 1));
        ((DialogManager.DialogTaskImpl) dialogTask).observers.add(new DialogManager.DialogTask.Observer() {
            @Override
            public void onShown() {
                // Runs once the dialog is actually on screen, not when it is queued.
                VPNRepository.getInstance().syncLinkAccountTip();
            }

            @Override
            public void onDismissed(DialogManager.DialogTask dialogTask) {
                // Clearing the field lets a later check create a new tip.
                CheckOfficialAccountManager.this.dialogTask = null;
            }
        });
        this.dialogTask = dialogTask;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent e) {
        AccountInfoBean oldBean = accountInfo;
        AccountInfoBean newBean = e.account;
        accountInfo = newBean;
        // Needs both old and new accounts, so the first event after a null account only records
        // it. The tip fires when a free node class moves to a non-free one with VIP valid, or when
        // a non-free class goes from VIP invalid to valid.
        if (oldBean != null && newBean != null) {
            if (oldBean.getNode_class() == InfoBean.CLASS_FREE && newBean.getNode_class() != InfoBean.CLASS_FREE && newBean.isVIPValid()
                    || oldBean.getNode_class() != InfoBean.CLASS_FREE && newBean.getNode_class() != InfoBean.CLASS_FREE && !oldBean.isVIPValid() && newBean.isVIPValid()) {
                showLinkAccountTipIfNeeded();
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            if (!initialized) {
                initialized = true;

                VPNRepository.getInstance();
                accountInfo = AccountInfoProxy.getInstance().accountInfo;

                AppUtils.addListener(this);
                VPNRepository.getInstance().getEventBus().register(this);
            }
        }
    }

    @Override
    public final void onBackground() {
    }

    @Override
    public final void onForeground(Activity activity) {
        // Coming back to the foreground re-offers the tip only while the stored account is
        // non-free and VIP valid; the one-hour gap inside the check limits repeats.
        if (accountInfo != null && accountInfo.getNode_class() != InfoBean.CLASS_FREE && accountInfo.isVIPValid()) {
            showLinkAccountTipIfNeeded();
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

}
