/*
 * RxJava map step that passes its input through unchanged and posts a PaySuccessEvent on the shop
 * repository's event bus when the value shows payment is done. The type field picks how the input
 * is cast and tested: 0 posts for any Optional, 1 tests a SubmitOrderBean, and any other value
 * tests a PayOrderBean.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.event.PaySuccessEvent;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;

import io.reactivex.functions.Function;

public final class PaySuccessNotifier implements Function {
    public final int type;
    public final ShopRepository repository;

    public PaySuccessNotifier(ShopRepository repository, int type) {
        this.type = type;
        this.repository = repository;
    }

    @Override
    public final Object apply(Object o) {
        switch (type) {
            case 0: {
                Optional optional = (Optional) o;
                repository.getEventBus().post(new PaySuccessEvent());
                return optional;
            }
            case 1: {
                SubmitOrderBean submitOrderBean = (SubmitOrderBean) o;
                // Posts only when nothing is left for the gateway to charge: a price of 0.0 or
                // below posts, and 12.5 does not.
                if (submitOrderBean.getGateway_pay_price() <= 0.0) {
                    repository.getEventBus().post(new PaySuccessEvent());
                }
                return submitOrderBean;
            }
            default: {
                PayOrderBean payOrderBean = (PayOrderBean) o;
                // Posts only when no outside payment is still needed.
                if (!payOrderBean.isNeed_out_pay()) {
                    repository.getEventBus().post(new PaySuccessEvent());
                }
                return payOrderBean;
            }
        }
    }

}
