/*
 * First tab of the order screen, listing normal orders. One NormalOrderListener type serves as the
 * refresh listener, the row and child click listener, and the success consumer. autoRefresh at the
 * end of onViewCreated fires the first refresh. loadOrders is the fetch path shared with
 * CancelOrderListener: it cancels any request still in flight, requests the order list and hands
 * the result to NormalOrderListener. FinallyAction kind 1 then clears the disposable and ends the
 * refresh.
 */
package com.calvenia.vpn.ui.order;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

/**
 * 普通订单
 *
 */
public class NormalOrderFragment extends BaseFragment {

    /* LAYOUT VIEWS */
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;

    /* VARIABLES */
    public BaseQuickAdapter adapter;

    /**
     * Never set by this class itself.
     */
    public boolean loaded;
    /**
     * Holds the order request in flight; loadOrders disposes it before starting another, so at
     * most one response from this path is applied at a time.
     */
    public Disposable disposable;

    @Override
    public final int getLayoutResId() {
        return R.layout.app_fragment_order_normal;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        recyclerView = view.findViewById(R.id.rv_order);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        refreshLayout.setOnRefreshListener(new NormalOrderListener(this));

        adapter = new NormalOrderAdapter(this);
        // Registering btn_cancel sends its taps to the child click listener instead of the row
        // click listener.
        adapter.addChildClickViewIds(R.id.btn_cancel);
        adapter.setOnItemClickListener(new NormalOrderListener(this));
        adapter.setOnItemChildClickListener(new NormalOrderListener(this));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Added after the adapter is assigned because OrderItemDecoration reads fragment.adapter.
        recyclerView.addItemDecoration(new OrderItemDecoration(this));

        refreshLayout.autoRefresh();
    }

    public final void loadOrders() {
        if (disposable != null) {
            // Disposing runs the old request's FinallyAction, which also nulls the field; the new
            // disposable is assigned only afterwards.
            disposable.dispose();
            disposable = null;
        }
        ShopRepository.getInstance();
        Single single = new HttpBuilder("/api/trans/shop/orders").executeAs(OrdersBean.class);
        // Results are delivered on the main thread because both the consumer and the finally
        // action touch the adapter and the refresh views.
        single = single.observeOn(AndroidSchedulers.mainThread());
        // FinallyAction sits upstream of the AutoDispose scope, so it also runs when ON_DESTROY
        // disposes the request.
        SingleDoFinally finallySingle = new SingleDoFinally<>(single, new FinallyAction(this, 1));
        SingleSubscribeProxy<OrdersBean> proxy = AutoDispose.<OrdersBean>autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY))
                .apply(finallySingle);
        // Storing the returned disposable lets the next call cancel this request.
        disposable = proxy.subscribe(new NormalOrderListener(this), CentralHub.getInstance(IToast.class)::showError);
    }

}
