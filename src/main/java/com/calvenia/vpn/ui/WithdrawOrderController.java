/*
 * Loads the user's withdraw orders into the activity's list on pull-to-refresh, and copies an
 * order's trade number to the clipboard when a child view of a list item is tapped. onRefresh
 * builds an HTTP Single for the withdraw-orders endpoint and observes it on the main thread. A
 * finally action is attached, and the subscription is bound to the activity's lifecycle. Success
 * goes to accept on a new controller for the same activity, which replaces the adapter's list;
 * errors go to a toast consumer.
 */
package com.calvenia.vpn.ui;

import android.view.View;

import androidx.activity.ClickAndStringHelpers;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.ToastErrorConsumer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleDoFinally;

public final class WithdrawOrderController
        implements OnRefreshListener,
        ThrottleOnItemChildClickListener,
        Consumer {
    public final WithdrawOrderActivity activity;

    public WithdrawOrderController(WithdrawOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Hands the raw click to the throttle helper with this controller as the listener, instead
        // of copying directly here.
        ClickAndStringHelpers.throttleItemChildClick(this, adapter, view, position);
    }

    @Override
    public final void onThrottleItemChildClick(int position) {
        // position indexes the adapter's current data, which accept last replaced; a position
        // outside that list throws.
        ClipboardUtils.copy(activity.orderAdapter.getData().get(position).getTrade_no());
        CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_copied);
    }

    /**
     * Runs on the main thread because onRefresh observes on mainThread, so it can touch the activity's
     * views.
     */
    @Override
    public final void accept(Object obj) {
        WithdrawOrdersBean withdrawOrdersBean = (WithdrawOrdersBean) obj;
        WithdrawOrderActivity target = this.activity;
        target.orderAdapter.setList(withdrawOrdersBean.getOrders());
        // The request sends no paging input and the whole list is set at once, so load-more is
        // switched off after each successful refresh.
        target.refreshLayout.setNoMoreData(true);
    }

    @Override
    public final void onRefresh(RefreshLayout refreshLayout) {
        AccountRepository.getInstance();
        Single<WithdrawOrdersBean> single = new HttpBuilder("/api/user/account/withdrawOrders")
                .executeAs(WithdrawOrdersBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        WithdrawOrderActivity target = this.activity;
        // doFinally runs its action after success, error or disposal, so the refresh-done step is
        // reached on every outcome.
        SingleDoFinally<WithdrawOrdersBean> finallySingle = new SingleDoFinally<>(single, new RefreshDoneAction(target, 5));
        // Disposal at ON_DESTROY keeps a late response from reaching accept after the activity is
        // destroyed.
        SingleSubscribeProxy<WithdrawOrdersBean> proxy = AutoDispose.<WithdrawOrdersBean>autoDisposable(
                AndroidLifecycleScopeProvider.from(target.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(finallySingle);
        // The new instance holds only the activity reference, so its accept writes to the same
        // adapter and refresh layout as this one would.
        WithdrawOrderController onSuccess = new WithdrawOrderController(target);
        IToast toast = CentralHub.getInstance(IToast.class);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
    }
}
