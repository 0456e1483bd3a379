/*
 * Confirms and sends a cancel request for one row of the normal order list. The fragment and
 * adapter position are captured when the dialog listener is built. On confirm, the order id at
 * that position is posted to the cancel endpoint. A successful response goes to an
 * OrderFragmentCallback of kind 3, which ignores the body and reloads the whole list through
 * NormalOrderFragment.loadOrders.
 */
package com.calvenia.vpn.ui.order;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.CancelOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * 取消订单监听器（列表项）
 *
 */
class CancelOrderListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    /**
     * Supplies both the adapter that holds the order and the lifecycle that bounds the request.
     */
    public final NormalOrderFragment fragment;
    /**
     * Read only when the user confirms, so the order id comes from whatever item sits at this
     * position at that moment.
     */
    public final int position;

    public CancelOrderListener(NormalOrderFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public final void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();
        ShopRepository.getInstance();
        long orderId = ((OrdersBean.OrderBean) fragment.adapter.getData().get(position)).getOrder_id();
        HashMap map = new HashMap<>();
        map.put("order_id", orderId);
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/cancelOrder");
        builder.params = map;
        Single single = CommonUtils.applyLoading(builder.executeOptionalAs(CancelOrderBean.class));
        single = single.observeOn(AndroidSchedulers.mainThread());
        // The request is disposed when the fragment reaches ON_DESTROY, so a late response never
        // touches a destroyed view; errors are shown through the shared toast service.
        SingleSubscribeProxy<?> proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment.getLifecycle(), Lifecycle.Event.ON_DESTROY))
                .apply(single);
        // Kind 3 lands in the default branch of OrderFragmentCallback.accept, which calls
        // loadOrders on this listener's fragment.
        proxy.subscribe(new OrderFragmentCallback(this, 3), CentralHub.getInstance(IToast.class)::showError);
    }

}
