/*
 * Shows the account balance with links to the balance detail and withdraw screens. setupWindow
 * binds the views, and clicks pass through the throttle helper to onThrottleClick. Each onResume
 * requests the balance again and hands the response to ActivityResultConsumer, with errors shown
 * as a toast.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class WalletActivity extends BaseActivity implements ThrottleClickListener {

    public TextView detailText;
    public TextView balancePrefixText;
    public TextView balanceText;
    public Button withdrawButton;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_wallet;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        detailText = findViewById(R.id.tv_detail);
        balancePrefixText = findViewById(R.id.tv_balance_prefix);
        balanceText = findViewById(R.id.tv_balance);
        withdrawButton = findViewById(R.id.btn_withdraw);

        detailText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Raw clicks go to ClickAndStringHelpers.throttleClick; the navigation itself is in
        // onThrottleClick.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail: {
                // Both targets open through RouterImpl from the current top activity, with no
                // extra options.
                RouterImpl router = RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), BalanceDetailActivity.class);
                router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
            }
            case R.id.btn_withdraw: {
                RouterImpl router = RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), WithdrawActivity.class);
                router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Fetching here rather than once in setupWindow refreshes the balance each time the screen
        // comes back, such as after returning from the withdraw screen.
        AccountRepository.getInstance();
        Single<BalanceBean> single = new HttpBuilder("/api/user/account/balance").executeAs(BalanceBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // The request is bound to ON_PAUSE, so a response arriving after the screen pauses is
        // dropped; the next onResume asks again.
        SingleSubscribeProxy<BalanceBean> proxy = CommonUtils.autoDisposeOn(
                getLifecycle(), Lifecycle.Event.ON_PAUSE, single);
        ActivityResultConsumer onSuccess = new ActivityResultConsumer(this, 5);
        IToast toast = CentralHub.getService(IToast.class);
        // A missing toast service throws here, before the request is subscribed.
        Objects.requireNonNull(toast);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }
}
