package com.calvenia.vpn.manager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.repository.PaySuccessNotifier;
import com.calvenia.datacenter.repository.ShopRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

/**
 * Pays a submitted order: asks the server how the invoice is paid (with the chosen pay method, or
 * none when no gateway payment is left) and hands the answer to PayOrderHandler kind 0, which
 * opens the pay page or QR screen. Whether the order is paid is the server's answer alone.
 */
public final class PayManager {

    public static PayManager instance;

    // Builds the "have you finished paying?" dialog shown after a pay page is opened
    public final DialogManager.DialogBuilder dialogBuilder = new PayFinishHandler(this);

    public final void payOrder(FragmentActivity activity, PayTypesV2Bean.PayMethodBean payMethod, long invoiceId) {
        ShopRepository repository = ShopRepository.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        if (payMethod != null) {
            params.put("pay_channel", payMethod.getPay_channel());
            params.put("pay_type", payMethod.getPay_type());
        }
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/payOrder");
        builder.params = params;
        Single<PayOrderBean> request = builder.executeAs(PayOrderBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new PaySuccessNotifier(repository, 2));
        Single<PayOrderBean> loading = CommonUtils.applyLoading(request).observeOn(AndroidSchedulers.mainThread());
        CommonUtils.autoDisposeOn(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY, loading)
                .subscribe(new PayOrderHandler(this, payMethod, activity, 0), new PayFinishHandler(2));
    }
}
