/*
 * Runs the Mine tab. onViewCreated finds the views and sends clicks on a fixed set of row ids
 * through the throttle to onThrottleClick. It asks the server whether the card exchange is open,
 * draws the header, VIP line and unread badge from the current singleton values, and then
 * registers on three repository buses so that events redraw those parts. onDestroyView undoes the
 * registrations. onThrottleClick starts the login flow, runs a login-checked action through
 * MineActionConsumer, posts a forced logout, or opens a screen through the router.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.event.ModuleForceLogoutEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeInfoBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.VpnModule;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.MultiActionHandler;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.invite.controller.InviteCallbackHandler;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Mine tab page: the account header, the unread badge of the messages row, and the rows that open
 * the account screens (the router's login interceptor guards them), bind an inviter, exchange a
 * card key and the quick-login page, and log out. The exchange row shows only when the card-key
 * exchange is open.
 */
public class MineFragment extends BaseFragment implements ThrottleClickListener {

    /**
     * These view fields are null until onViewCreated looks them up, and every update method writes
     * to them, so no update may run before that (the bus registrations come last for this reason).
     */
    public View rootScroll;
    public TextView loginText;
    public TextView accountText;
    public TextView userIdText;
    public TextView vipText;
    public TextView messageBadge;
    public View linkAccountLayout;
    public View exchangeLayout;
    public View logoutLayout;

    @Override
    public int getPaddingViewId() {
        return R.id.vw_status;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        applyInsetsWhenResumed();

        // The cast checks that sv_root is a ScrollView, but the field keeps only the View type.
        rootScroll = (ScrollView) root.findViewById(R.id.sv_root);
        loginText = root.findViewById(R.id.tv_login);
        accountText = root.findViewById(R.id.tv_account);
        userIdText = root.findViewById(R.id.tv_user_id);
        vipText = root.findViewById(R.id.tv_vip);
        messageBadge = root.findViewById(R.id.tv_message_point);
        linkAccountLayout = root.findViewById(R.id.cl_link_account);
        exchangeLayout = root.findViewById(R.id.cl_exchange);
        logoutLayout = root.findViewById(R.id.cl_logout);

        // Each id must exist in app_fragment_mine, because the loop calls setOnClickListener on
        // the lookup result without a null check.
        int[] clickIds = {R.id.tv_login, R.id.cl_message, R.id.cl_wallet, R.id.cl_traffic, R.id.cl_order,
                R.id.cl_link_account, R.id.cl_bind, R.id.cl_exchange, R.id.cl_quick_login, R.id.cl_setting,
                R.id.cl_about, R.id.cl_logout};
        for (int id : clickIds) {
            root.findViewById(id).setOnClickListener(this);
        }

        // Hidden until the server reports the exchange open (BrowserResultConsumer 0).
        exchangeLayout.setVisibility(View.GONE);
        // The toast service is fetched once and handed to the error consumer of the exchange-info
        // request.
        IToast toast = CentralHub.getInstance(IToast.class);
        // The request is disposed at ON_DESTROY of the fragment's own lifecycle, not the view's.
        // Its result is observed on the main thread because the consumer changes view visibility.
        CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        new HttpBuilder("/api/trans/shop/card/exchangeInfo").executeAs(ExchangeInfoBean.class)
                                .observeOn(AndroidSchedulers.mainThread()))
                .subscribe(new BrowserResultConsumer(this, 0), new ToastErrorConsumer(toast, 12));

        // The first render reads the proxies' current values; later changes arrive only through
        // the bus events below.
        updateSelfInfo(SelfInfoProxy.getInstance().info);
        updateVip(AccountInfoProxy.getInstance().accountInfo);
        updateMessageBadge();

        // Undone in onDestroyView.
        SelfRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This mirrors the three registrations in onViewCreated. Every subscriber writes to views,
        // so the fragment must stop receiving events once its view is gone.
        SelfRepository.getInstance().getEventBus().unregister(this);
        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Logged out (no self info: a login sets it before it is verified, a logout clears it) shows
     * only the login text. The link-account row is for guests, and only where account login
     * exists; the logout row is for any logged-in user.
     */
    public final void updateSelfInfo(InfoBean info) {
        // The logout row, account and user-id lines are shown exactly when the login text is
        // hidden, so the header never shows both states.
        boolean loggedIn = info != null;
        loginText.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        logoutLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        accountText.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        userIdText.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // The user name (a guest has none until it links an account), else the account.
            String name = TextUtils.isEmpty(info.getUser_name()) ? info.getAccount() : info.getUser_name();
            accountText.setText(name);
            // The numeric user id is converted to a string and placed into the localized "user id"
            // template.
            userIdText.setText(I18nUtil.format(getString(R.string.app_mine_user_id), String.valueOf(info.getUser_id())));
        }
        // The API config may not have loaded yet. In that case config is null, and the link row
        // stays hidden until an ApiConfigChangedEvent redraws it.
        ConfigBean config = CommonUtils.getApiConfig().config;
        // Examples: a logged-in guest with account login enabled sees the row; a non-guest, a
        // logged-out user, or a null config hides it.
        boolean canLink = loggedIn && info.isIs_guest() && config != null && config.isIs_account_login();
        linkAccountLayout.setVisibility(canLink ? View.VISIBLE : View.GONE);
    }

    /**
     * A null account hides the line; otherwise lifelong, the expiry date (server time decides) or
     * expired.
     */
    public final void updateVip(AccountInfoBean info) {
        if (info == null) {
            vipText.setVisibility(View.GONE);
            return;
        }
        vipText.setVisibility(View.VISIBLE);
        if (info.isLifelongVip()) {
            vipText.setText(R.string.app_home_vip_lifelong);
        } else if (info.getExpire_time_v2() - CommonRepository.getInstance().getServerTime() > 0) {
            // The date is formatted in the app's chosen language, not the device default, so month
            // and day order follow that language.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage());
            vipText.setText(I18nUtil.format(getString(R.string.app_home_vip_time), format.format(new Date(info.getExpire_time_v2()))));
        } else {
            vipText.setText(R.string.app_home_vip_time_expire);
        }
    }

    public final void updateMessageBadge() {
        // The unread count is read from MessageManager, not from the event, so each redraw uses
        // the latest total.
        int count = MessageManager.getInstance().unreadCount;
        messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Examples: 150 shows "99+", 7 shows "7", and 0 hides the badge (its text is still set to
        // "0").
        messageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * All subscribers run on the main thread because each one writes to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUnreadNumChanged(MessageUnreadNumChangedEvent event) {
        updateMessageBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        updateSelfInfo(event.info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        // The link-account row depends on the config's is_account_login, so a config change
        // redraws the self info with the current value.
        updateSelfInfo(SelfInfoProxy.getInstance().info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        // The event's account may be null, and updateVip then hides the VIP line.
        updateVip(event.account);
    }

    @Override
    public void onClick(View v) {
        // Clicks pass through ClickAndStringHelpers.throttleClick with this listener; the handling
        // for each row lives in onThrottleClick.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login) {
            // After the login, the page goes back to its top (BrowserResultConsumer 1).
            CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                            new SingleCreate<>(new MultiActionHandler(LoginManager.getInstance(), 3))
                                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new BrowserResultConsumer(this, 1), new InviteCallbackHandler(7));
        } else if (id == R.id.cl_bind) {
            // Kinds 0, 1 and 2 (bind, exchange, quick login) go to MineActionConsumer, which acts
            // only after the login check.
            checkLoginThen(0);
        } else if (id == R.id.cl_exchange) {
            checkLoginThen(1);
        } else if (id == R.id.cl_quick_login) {
            checkLoginThen(2);
        } else if (id == R.id.cl_logout) {
            // VerifyRepository logs out on the module's bus; the cleared self info resets the header.
            VpnModule.instance.eventBus.post(new ModuleForceLogoutEvent());
        } else {
            // Every remaining id in clickIds maps to a screen here, so the null case is not
            // reached for the registered rows.
            Class<?> screen = id == R.id.cl_message ? MessageActivity.class
                    : id == R.id.cl_wallet ? WalletActivity.class
                    : id == R.id.cl_traffic ? TrafficActivity.class
                    : id == R.id.cl_order ? OrderActivity.class
                    : id == R.id.cl_link_account ? LinkAccountActivity.class
                    : id == R.id.cl_setting ? SettingActivity.class
                    : id == R.id.cl_about ? AboutActivity.class : null;
            if (screen != null) {
                // The intent is built on the application context and started from the top activity
                // through the router, not from this fragment.
                RouterImpl.getInstance().launchIntent(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), screen), null);
            }
        }
    }

    /** MineActionConsumer runs the action of the given kind once the login check passes. */
    public final void checkLoginThen(int kind) {
        // The login-check subscription ends at ON_DESTROY of the fragment's lifecycle, so a
        // pending check does not outlive the fragment.
        CheckLoginManager.checkLoginAndSubscribe(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY),
                new MineActionConsumer(this, kind));
    }
}
