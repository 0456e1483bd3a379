/*
 * Handles taps on shop plan items and fills the plan list. A tap reads the API config and gets or
 * creates the shared PayManager. It then requests the account balance over HTTP and hands the
 * result to a PayBalanceConsumer, together with the tapped plan's goods and the coupon-display
 * flag. Any failure goes to a toast. When a PlansActivityBean arrives through accept, it replaces
 * the adapter's data and shows the fragment footer. Taps therefore index into whatever list accept
 * last set.
 */
package com.calvenia.vpn.ui.shop;

import app.ToastErrorConsumer;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.datacenter.repository.beans.PlansActivityBean;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.PayBalanceConsumer;
import com.calvenia.vpn.manager.PayManager;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Objects;

public final class ShopPlanClickHandler implements Consumer<PlansActivityBean>, ThrottleOnItemClickListener {

    public final ShopFragment fragment;

    public ShopPlanClickHandler(ShopFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onThrottleItemClick(int position) {

        String SHOP_ARG_KEY = ShopFragment.SHOP_ARG_KEY;

        ConfigBean config = CommonUtils.getApiConfig().config;
        // Without a loaded config the tap is ignored, so no balance request is made and no payment
        // flow starts.
        if (config == null) {
            return;
        }

        // The shared PayManager is created on the first tap that needs it. Later taps reuse the
        // same instance.
        if (PayManager.instance == null) {
            PayManager.instance = new PayManager();
        }
        PayManager payManager = PayManager.instance;

        FragmentActivity activity = fragment.requireActivity();
        // The position indexes the adapter's current data, which is the list last set by accept.
        // It must be within that list's size.
        PlansBean.PlanGoodsBean goods = fragment.getAdapter().getData().get(position).goods;
        boolean displayCoupon = config.isDisplay_coupon();

        AccountRepository.getInstance();
        Single single = CommonUtils.applySchedulers(new HttpBuilder("/api/user/account/balance").executeAs(BalanceBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        // The subscription is disposed when the activity reaches ON_DESTROY. A balance response
        // that arrives later is then never delivered to a destroyed activity.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                AndroidLifecycleScopeProvider.from(activity.getLifecycle(), event)).apply(single);
        PayBalanceConsumer consumer = new PayBalanceConsumer(payManager, activity, goods, displayCoupon);
        IToast toast = CentralHub.getInstance(IToast.class);
        // Throws a NullPointerException if no IToast service is registered, before any
        // subscription is made.
        Objects.requireNonNull(toast);
        // A successful balance goes to the PayBalanceConsumer. An error goes to the toast
        // consumer, which is built with the toast service and the value 12.
        proxy.subscribe(consumer, new ToastErrorConsumer(toast, 12));

    }

    @Override
    public void accept(PlansActivityBean goodsActivity) {
        // Replaces the whole adapter list with the received plans rather than appending to it.
        fragment.getAdapter().setList(goodsActivity.plans);
        fragment.showFooter();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Forwards explicitly to the interface's default onItemClick.
        ThrottleOnItemClickListener.super.onItemClick(adapter, view, position);
    }
}
