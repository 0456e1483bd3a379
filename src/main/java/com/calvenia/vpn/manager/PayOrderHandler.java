/*
 * Handles the stages of an order flow, with kind choosing the role. Kind 0 reads the PayOrderBean
 * from placing an order: with no external payment it shows a success toast, otherwise it routes by
 * open_pay_type to a QR screen, to an external URL paired with a pay-finish dialog watched through
 * activity lifecycle callbacks, or to an error toast. Kind 2 reads a SubmitOrderBean: with no
 * gateway amount it pays through PayManager.payOrder, otherwise it loads pay types for that amount
 * and hands them to PayTypesConsumer. Any other kind completes a SingleEmitter with a stored
 * string. The three Object fields hold different types per kind.
 */
package com.calvenia.vpn.manager;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.auth.PayTypesConsumer;
import app.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.HashMap;

public final class PayOrderHandler implements Consumer, PayConfirmDialog.Listener {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Kinds 0 and 2 expect a PayManager in first and a FragmentActivity in second, with the pay
     * method (kind 0) or the PayConfirmDialog (kind 2) in third; any other kind expects a
     * SingleEmitter, a String and a CompositeDisposable.
     */
    public PayOrderHandler(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Arguments arrive as manager, third, activity, kind, and the activity is stored in second.
     */
    public PayOrderHandler(PayManager manager, Object third, FragmentActivity activity, int kind) {
        this.kind = kind;
        this.first = manager;
        this.third = third;
        this.second = activity;
    }

    @Override
    public final void accept(Object o) {
        switch (this.kind) {
            case 0: {
                PayManager manager = (PayManager) this.first;
                FragmentActivity activity = (FragmentActivity) this.second;
                PayTypesV2Bean.PayMethodBean payMethod = (PayTypesV2Bean.PayMethodBean) third;
                PayOrderBean orderBean = (PayOrderBean) o;
                // 不需要进行外部支付
                if (!orderBean.isNeed_out_pay()) {
                    // 支付成功
                    CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_pay_success);
                } else {
                    // 需要进行外部支付
                    switch (orderBean.getOpen_pay_type()) {
                        case PayOrderBean.OPEN_PAY_TYPE_QR_CODE_IMG:
                            // The pay method may be null, and the QR screens need its type and
                            // title, so the user gets an error toast instead.
                            if (payMethod == null) {
                                CentralHub.getInstance(IToast.class).showLong("Unexpected error pay_method null");
                            } else {
                                // The image form passes the pay session as the fourth argument and
                                // null as the third; the QR_CODE case below swaps these two
                                // positions.
                                RouterImpl.getInstance()
                                        .openPayQRCode(payMethod.getPay_type(), payMethod.getPay_type_title(),
                                                null, orderBean.getPay_session());
                            }
                            break;

                        case PayOrderBean.OPEN_PAY_TYPE_URL: {
                            // 打开支付链接
                            RouterImpl.getInstance().openUrl(orderBean.getPay_session());

                            // The pay-finish dialog is queued through DialogManager while the
                            // payment URL is open. The watcher gets the activity's class and the
                            // dialog task, and the observer added to the task gets the application
                            // and that same watcher, so both work with one callbacks object.
                            DialogManager.DialogTask task = DialogManager.getInstance().showDialog(manager.dialogBuilder);
                            Class activityClass = activity.getClass();
                            PayActivityDestroyWatcher lifecycleCallbacks = new PayActivityDestroyWatcher(activityClass, task);
                            Application app = activity.getApplication();
                            PayFinishDismissObserver taskListener = new PayFinishDismissObserver(app, lifecycleCallbacks);
                            ((DialogManager.DialogTaskImpl) task).observers.add(taskListener);

                            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                            break;
                        }

                        case PayOrderBean.OPEN_PAY_TYPE_QR_CODE:
                            if (payMethod == null) {
                                CentralHub.getInstance(IToast.class).showLong("Unexpected error pay_method null");
                            } else {
                                RouterImpl.getInstance()
                                        .openPayQRCode(payMethod.getPay_type(), payMethod.getPay_type_title(),
                                                orderBean.getPay_session(), null);
                            }
                            break;

                        default:
                            // An unknown open_pay_type shows a short toast and opens nothing.
                            CentralHub.getInstance(IToast.class).showShortResource(R.string.app_shop_wrong_open_pay_type);
                    }
                }
                break;
            }

            case 2: {
                PayManager manager = (PayManager) this.first;
                PayConfirmDialog dialog = (PayConfirmDialog) this.third;
                FragmentActivity activity = (FragmentActivity) this.second;
                SubmitOrderBean submitBean = (SubmitOrderBean) o;

                // A gateway price of 0.0 dismisses the dialog and pays by invoice id with a null
                // pay method; a price of 12.5 instead requests the pay types for an amount of
                // 12.5.
                if (submitBean.getGateway_pay_price() <= 0.0) {
                    // 无需网关支付
                    dialog.dismiss();
                    manager.payOrder(activity, null, submitBean.getInvoice_id());
                } else {
                    ShopRepository.getInstance();
                    double gatewayPayPrice = submitBean.getGateway_pay_price();
                    // Only the gateway part of the price is sent, boxed as a Double under
                    // "amount".
                    HashMap map = new HashMap<>();
                    map.put("amount", gatewayPayPrice);
                    HttpBuilder builder = new HttpBuilder("/api/trans/shop/payTypesV2");
                    builder.params = map;
                    // Results are moved to the main thread because the consumer works with the
                    // dialog and activity, and the subscription is disposed at ON_DESTROY so a
                    // finished activity gets no callback.
                    Single observeOn = CommonUtils.applyLoading(builder.executeAs(PayTypesV2Bean.class))
                            .observeOn(AndroidSchedulers.mainThread());
                    SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(observeOn);
                    PayTypesConsumer onSuccess = new PayTypesConsumer(manager, dialog, activity, submitBean, 2);
                    IToast toast = CentralHub.getInstance(IToast.class);
                    // Failures go to ToastErrorConsumer with the toast service and kind 12.
                    proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 12));
                }
                break;
            }

            default: {
                SingleEmitter emitter = (SingleEmitter) this.first;
                String result = (String) this.second;
                CompositeDisposable disposable = (CompositeDisposable) this.third;
                Optional optional = (Optional) o;

                // Emits the stored string, not the incoming Optional.
                emitter.onSuccess(result);

                // Disposing after success also ends every other subscription held in the same
                // composite.
                disposable.dispose();
                break;
            }
        }
    }
}
