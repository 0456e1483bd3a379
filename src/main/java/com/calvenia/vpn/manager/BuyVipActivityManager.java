/*
 * Decides whether to offer the VIP purchase activity and, if it should, starts fetching that
 * activity. The check runs whenever MainActivity resumes and, while MainActivity is in front,
 * whenever an account change is posted on the event bus. showBuyVipActivityIfNeeded first tears
 * down any earlier fetch and pending dialog. It then filters on account, config, billing type,
 * expiry or traffic, a once-per-day limit and the shop kinds enabled in config. A passing check
 * requests "/api/hall/activity/6", and the result flows through RulesFileLoader and
 * DialogTaskFinisher on the main thread; pausing MainActivity disposes the fetch, cancels a
 * pending dialog and leaves the event bus.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.TimeUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RulesFileLoader;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.main.MainActivity;

import app.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuyVipActivityManager implements Application.ActivityLifecycleCallbacks {
    public static BuyVipActivityManager instance;

    /**
     * The in-flight request's subscriber, kept so the next check or a pause can dispose it before
     * its result arrives.
     */
    public ConsumerSingleObserver fetchObserver;
    /**
     * Dialog task for this offer; DialogTaskObserver clears it on dismissal, and this class only
     * cancels it while it is still PENDING.
     */
    public DialogManager.DialogTask dialogTask;

    public final void showBuyVipActivityIfNeeded() {
        // Disposing first means two overlapping checks never both deliver a result.
        if (fetchObserver != null) {
            DisposableHelper.dispose(fetchObserver);
            fetchObserver = null;
        }
        // A dialog already SHOWN stays on screen; only one still waiting to appear is dropped.
        if (dialogTask != null && dialogTask.getState() == DialogManager.DialogTask.State.PENDING) {
            dialogTask.cancel();
            dialogTask = null;
        }

        VPNRepository.getInstance();
        AccountInfoBean accountInfo = AccountInfoProxy.getInstance().accountInfo;
        // With no account or no API config yet there is nothing to decide on, so the check ends
        // silently.
        if (accountInfo == null) {
            return;
        }

        ConfigBean config = CommonUtils.getApiConfig().config;
        if (config == null) {
            return;
        }

        boolean isTimeBasedBilling;
        // Billing types 0 and 2 count as time-based and 1 as traffic-based; any other value is
        // logged and then handled as time-based.
        switch (accountInfo.getBilling_type()) {
            case 0:
            case 2:
                isTimeBasedBilling = true;
                break;
            case 1:
                isTimeBasedBilling = false;
                break;
            default:
                CommonUtil.logError("Wrong billing type: " + accountInfo.getBilling_type());
                isTimeBasedBilling = true;
                break;
        }

        boolean shouldShowBuyVipActivity = false;
        // A negative pop_vip_activity_day turns the offer off for both billing kinds.
        if (config.getPop_vip_activity_day() >= 0) {
            // Traffic billing ignores the day window and qualifies whenever isTrafficValid is
            // false.
            if (isTimeBasedBilling) {
                // 按时间计费
                if (!accountInfo.isExpireTimeValid()) {
                    // An invalid expire time qualifies at once, without any day arithmetic.
                    shouldShowBuyVipActivity = true;
                } else {
                    long currentTime = CommonRepository.getInstance().getServerTime();
                    long expireTime = accountInfo.getExpire_time_v2();

                    // Both instants are cut to midnight in the default time zone, so the gap is
                    // counted in calendar days rather than elapsed hours.
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.setTimeInMillis(currentTime);
                    currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    currentCalendar.set(Calendar.MINUTE, 0);
                    currentCalendar.set(Calendar.SECOND, 0);
                    currentCalendar.set(Calendar.MILLISECOND, 0);

                    long currentDayStart = currentCalendar.getTimeInMillis();

                    Calendar expireCalendar = Calendar.getInstance();
                    expireCalendar.setTimeInMillis(expireTime);
                    expireCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    expireCalendar.set(Calendar.MINUTE, 0);
                    expireCalendar.set(Calendar.SECOND, 0);
                    expireCalendar.set(Calendar.MILLISECOND, 0);

                    // Math.abs makes days before and after expiry count alike. Example: server
                    // time on the 3rd at 15:00 and expiry on the 1st at 09:00 become the 3rd 00:00
                    // and the 1st 00:00, which are 172,800,000 ms apart, so overDays is 2. With
                    // pop_vip_activity_day set to 3 the offer qualifies, and an expiry on the 5th
                    // also gives 2.
                    long overDays = Math.abs(currentDayStart - expireCalendar.getTimeInMillis()) / (long)(24 * 60 * 60 * 1000);
                    shouldShowBuyVipActivity = (int) overDays <= config.getPop_vip_activity_day();
                }
            } else {
                // 按流量计费
                shouldShowBuyVipActivity = !accountInfo.isTrafficValid();
            }
        }

        if (!shouldShowBuyVipActivity) {
            return;
        }

        VPNRepository.getInstance();
        long currentTime = CommonRepository.getInstance().getServerTime();
        UserSettingInfo userSettingInfo = UserSettingInfoProxy.getInstance().settingInfo;
        // Without settings the last show time falls back to 0.
        long lastShowBuyVipActivityTime = userSettingInfo != null ? userSettingInfo.getLastShowBuyVipActivityTime() : 0;
        // Limits the offer to one per day: DialogTaskObserver records the server time when the
        // dialog is shown, and a same-day match ends the check here.
        boolean isInTimeInterval = TimeUtil.isSameDay(currentTime, lastShowBuyVipActivityTime);
        if (isInTimeInterval) {
            return;
        }

        // The shop type must match the billing kind and be enabled in the config's shop section;
        // otherwise no request is made.
        String shopType = null;
        if (isTimeBasedBilling) {
            if (config.getShop().isTime()) {
                shopType = "time";
            }
        } else {
            if (config.getShop().isTraffic()) {
                shopType = "traffic";
            }
        }
        if (shopType == null) {
            return;
        }

        VPNRepository.getInstance();
        HashMap params = new HashMap<>();
        params.put("shop", shopType);
        // The shop type is sent as the "shop" parameter, so time and traffic users get different
        // activity data.
        HttpBuilder builder = new HttpBuilder("/api/hall/activity/6");
        builder.params = params;
        // The response is parsed into BuyVipActivityBean and then handed to RulesFileLoader on the
        // main thread. doFinally makes DialogTaskFinisher run after success, after error or on
        // disposal.
        Single single = builder.executeAs(BuyVipActivityBean.class)
             .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new RulesFileLoader(shopType, 1))
             .observeOn(AndroidSchedulers.mainThread())
            .doFinally(new DialogTaskFinisher(this, 1));
        IToast toast = CentralHub.getService(IToast.class);
        // Failures go to the toast service rather than being thrown.
        ConsumerSingleObserver observer =
                new ConsumerSingleObserver(new MultiActionHandler(this, 0), new ToastErrorConsumer(toast, 12));
        single.subscribe(observer);
        // Stored so the next check or onActivityPaused can dispose it.
        fetchObserver = observer;
    }

    /**
     * Delivered on the main thread, and only between MainActivity's resume and pause, since that
     * is when this object is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent e) {
        showBuyVipActivityIfNeeded();
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Each MainActivity resume runs one check directly and then subscribes to account changes.
        if (activity instanceof MainActivity) {
            showBuyVipActivityIfNeeded();
            VPNRepository.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Repeats the cleanup at the start of showBuyVipActivityIfNeeded, so no request or queued
        // dialog outlives the paused screen.
        if (activity instanceof MainActivity) {
            if (fetchObserver != null) {
                DisposableHelper.dispose(fetchObserver);
                fetchObserver = null;
            }
            if (dialogTask != null && dialogTask.getState() == DialogManager.DialogTask.State.PENDING) {
                dialogTask.cancel();
                dialogTask = null;
            }
            // Pairs with the register in onActivityResumed, keeping registrations balanced across
            // resume and pause cycles.
            VPNRepository.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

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
