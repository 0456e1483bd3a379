/*
 * Callback for the card-key tab and for completed cancels, with the fragment field holding a
 * different type depending on kind. Kinds 0 to 2 hold a CardKeyOrderFragment, and kind 3 holds a
 * CancelOrderListener. onRefresh fetches exchange logs and subscribes a new kind 2 instance, whose
 * accept fills the adapter. The item click opens a dialog for the tapped log, and the default
 * branch of accept reloads normal orders after a cancel. onRefresh and the item click methods
 * ignore kind and always cast to CardKeyOrderFragment, so they may only be registered on instances
 * built with that fragment.
 */
package com.calvenia.vpn.ui.order;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;
import androidx.lifecycle.Lifecycle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.ui.dialog.OrderCardKeyDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleDoFinally;

/**
 * 订单页回调
 *
 *  kind:
 *  0 - 卡密订单刷新监听器
 *  1 - 卡密订单列表点击监听器
 *  2 - 卡密订单接口数据消费者
 *  3 - 取消订单
 */
public final class OrderFragmentCallback implements OnRefreshListener, ThrottleOnItemClickListener,
        Consumer {

    /**
     * Only accept branches on this value: 2 takes the log branch and every other value takes the
     * cancel branch.
     */
    public final int kind;
    /**
     * Typed Object because, depending on kind, it holds either a CardKeyOrderFragment or a
     * CancelOrderListener.
     */
    public final Object fragment;

    public OrderFragmentCallback(Object fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        CardKeyOrderFragment fragment = ((CardKeyOrderFragment) this.fragment);
        // Any earlier request is disposed before a new one starts, so an older response cannot
        // overwrite a newer one.
        if (fragment.disposable != null) {
            fragment.disposable.dispose();
            fragment.disposable = null;
        }
        ShopRepository.getInstance();
        Single single = new HttpBuilder("/api/trans/shop/card/exchangeLogs").executeAs(ExchangeLogsBean.class);
        single = single.observeOn(AndroidSchedulers.mainThread());
        // FinallyAction kind 0 ends the refresh animation and clears the disposable whether the
        // fetch succeeds, fails or is disposed.
        SingleDoFinally finallySingle = new SingleDoFinally<>(single, new FinallyAction(fragment, 0));
        SingleSubscribeProxy<?> proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment.getLifecycle(), Lifecycle.Event.ON_DESTROY))
                .apply(finallySingle);
        // Successful responses arrive on the main thread at a kind 2 instance; errors go to the
        // toast service.
        fragment.disposable = proxy.subscribe(new OrderFragmentCallback(fragment, 2), CentralHub.getInstance(IToast.class)::showError);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps pass through the throttle helper; the dialog is opened in onThrottleItemClick.
        ClickAndStringHelpers.throttleItemClick(this, adapter, view, position);
    }

    @Override
    public void onThrottleItemClick(int position) {
        CardKeyOrderFragment fragment = (CardKeyOrderFragment) this.fragment;
        // The dialog receives the log bean at the tapped adapter position.
        new OrderCardKeyDialog(fragment.requireActivity(), (ExchangeLogsBean.LogBean) fragment.adapter.getData().get(position)).show();
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 2: {
                CardKeyOrderFragment fragment = ((CardKeyOrderFragment) this.fragment);
                ExchangeLogsBean bean = (ExchangeLogsBean) o;
                // setList replaces the whole list with the response logs instead of appending to
                // it.
                fragment.adapter.setList(bean.getLogs());
                // loaded turns true after the first successful load.
                if (!fragment.loaded) {
                    fragment.loaded = true;
                }
                break;
            }
            default: {
                // Here this.fragment is the CancelOrderListener, and any successful cancel
                // response reloads its fragment's order list.
                CancelOrderListener listener = ((CancelOrderListener) this.fragment);
                Optional optional = (Optional) o;
                listener.fragment.loadOrders();
                break;
            }
        }
    }

}
