/*
 * Withdrawal screen. The user enters an amount and a wallet address, the input is checked against
 * the configured minimum, and after a confirm dialog the request goes to the account API.
 * loadWallet runs on every resume to fetch the wallet, and WithdrawResultConsumer instances chosen
 * by code handle its results. walletBound decides the confirm path: when true the amount is
 * withdrawn directly; otherwise the address is bound first and the bind result goes to
 * WithdrawAmountConsumer. Each request is observed on the main thread and subscribed with
 * lifecycle-based disposal.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BindWalletBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public class WithdrawActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_FLAG = 0;

    public TextView orderView;
    public TextView tipView;

    public EditText amountInput;
    public EditText addressInput;
    public Button withdrawButton;

    /**
     * Handle of the wallet request in flight. loadWallet disposes it before starting another, and
     * RefreshDoneAction code 4 clears it when the request ends.
     */
    public Disposable walletDisposable;

    /**
     * Read in the confirm callback. It starts true, so a confirm goes straight to withdraw until
     * it is set false.
     */
    public boolean walletBound = true;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_withdraw;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        this.orderView = (TextView) findViewById(R.id.tv_order);
        this.amountInput = (EditText) findViewById(R.id.et_amount);
        this.addressInput = (EditText) findViewById(R.id.et_address);
        this.tipView = (TextView) findViewById(R.id.tv_tip);
        this.withdrawButton = (Button) findViewById(R.id.btn_withdraw);

        // Both clicks go through onClick, which hands them to the throttle helper and then to
        // onThrottleClick.
        this.orderView.setOnClickListener(this);
        this.withdrawButton.setOnClickListener(this);

        CommonRepository.getInstance();
        final ConfigBean config = ApiConfigProxy.getInstance().config;
        // The minimum appears in the tip only when config is loaded and the minimum is positive;
        // otherwise app_withdraw_tips2 is shown.
        if (config != null && config.getMin_withdraw_amount() > 0) {
            this.tipView.setText(I18nUtil.format(
                    this.getString(R.string.app_withdraw_tips),
                    StringUtil.formatDouble(config.getMin_withdraw_amount(), 2)
            ));
        } else {
            this.tipView.setText(R.string.app_withdraw_tips2);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloads the wallet every time the screen comes back, for example after returning from
        // the order list.
        this.loadWallet();
    }

    @Override
    public void onClick(final View v) {
        // Forwards the click and this listener to the shared throttle helper; the real handling is
        // in onThrottleClick.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(final View v) {
        final int viewId = v.getId();

        if (viewId == R.id.tv_order) {
            final RouterImpl router = RouterImpl.getInstance();
            final Intent intent = new Intent(Utils.getApp(), WithdrawOrderActivity.class);
            router.launchIntent(ActivityUtils.getTopActivity(), intent, null);

        } else if (viewId == R.id.btn_withdraw) {
            // Checks run in this order: empty amount, unparsable amount, amount below minimum,
            // empty address. The first failure shows its toast and stops.
            final String amountText = CommonUtils.getTrimmedText(this.amountInput);
            if (TextUtils.isEmpty(amountText)) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_withdraw_amount_prompt);
                return;
            }
            final double amount;
            try {
                // parseDouble also accepts forms such as 1e3 (giving 1000), while text like 12,5
                // throws and gets the invalid-amount toast.
                amount = Double.parseDouble(amountText);
            } catch (NumberFormatException ignored) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_withdraw_amount_invalid);
                return;
            }

            final ConfigBean config = CommonUtils.getApiConfig().config;
            // When config is missing there is no minimum check. With a minimum of 10, an input of
            // 5 shows the below-minimum toast and 10 passes.
            if (config != null && amount < config.getMin_withdraw_amount()) {
                CentralHub.getInstance(IToast.class).showLong(I18nUtil.format(
                        this.getString(R.string.app_withdraw_amount_less),
                        StringUtil.formatDouble(config.getMin_withdraw_amount(), 2)
                ));
                return;
            }

            final String addressText = CommonUtils.getTrimmedText(this.addressInput);
            if (TextUtils.isEmpty(addressText)) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_withdraw_usdt_address_prompt);
                return;
            }

            // amount and addressText are captured now, so editing the fields while the dialog is
            // open does not change what is sent.
            final WithdrawConfirmDialog dialog = new WithdrawConfirmDialog(this, amount, addressText);
            dialog.listener = new WithdrawConfirmDialog.Listener() {
                @Override
                public void onCancel(WithdrawConfirmDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(WithdrawConfirmDialog dialog) {
                    dialog.dismiss();

                    // walletBound is read when confirm is pressed, not when the dialog was opened.
                    if (walletBound) {
                        withdraw(amount);
                        return;
                    }

                    // bind the wallet address first, then withdraw
                    AccountRepository.getInstance();
                    // Only the address goes to the bind endpoint; the amount is passed to
                    // WithdrawAmountConsumer instead.
                    final HashMap<String, Object> params = new HashMap<>();
                    params.put("wallet_address", addressText);
                    final HttpBuilder builder = new HttpBuilder("/api/user/account/bindWallet");
                    builder.params = params;
                    // Tied to ON_DESTROY of this activity's lifecycle. Success goes to
                    // WithdrawAmountConsumer with the amount, and errors go to
                    // WithdrawResultConsumer code 1.
                    CommonUtils.autoDisposeOn(WithdrawActivity.this.getLifecycle(), Lifecycle.Event.ON_DESTROY,
                                    CommonUtils.applySchedulers(builder.executeAs(BindWalletBean.class))
                                            .observeOn(AndroidSchedulers.mainThread()))
                            .subscribe(
                                    new WithdrawAmountConsumer(WithdrawActivity.this, amount),
                                    new WithdrawResultConsumer(WithdrawActivity.this, 1)
                            );
                }
            };
            dialog.show();

        }
    }

    /**
     * Keeps at most one wallet request alive by disposing the previous one before starting the
     * next.
     */
    public final void loadWallet() {
        if (this.walletDisposable != null) {
            this.walletDisposable.dispose();
            walletDisposable = null;
        }

        AccountRepository.getInstance();
        // AndroidLifecycleScopeProvider disposes at the event matching the current state. Because
        // this runs from onResume, that event is ON_PAUSE, and the next onResume starts a fresh
        // load. Success goes to code 2, errors go to code 0, and doFinally with code 4 clears
        // walletDisposable.
        this.walletDisposable = ((SingleSubscribeProxy) CommonUtils.applySchedulers(new HttpBuilder("/api/user/account/wallet").executeAs(WalletBean.class))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new RefreshDoneAction(this, 4))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this.getLifecycle()))))
                .subscribe(new WithdrawResultConsumer(this, 2), new WithdrawResultConsumer(this, 0));
    }

    /**
     * Sends only the amount; the wallet address is not part of this request.
     */
    public final void withdraw(final double amount) {
        AccountRepository.getInstance();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        final HttpBuilder builder = new HttpBuilder("/api/user/account/withdraw");
        builder.params = params;
        // Success goes to WithdrawResultConsumer code 3, and failures are shown as toasts through
        // ToastErrorConsumer.
        CommonUtils.autoDisposeOn(WithdrawActivity.this.getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        CommonUtils.applySchedulers(builder.executeAs(WithdrawBean.class))
                                .observeOn(AndroidSchedulers.mainThread()))
                .subscribe(new WithdrawResultConsumer(this, 3), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
    }

}
