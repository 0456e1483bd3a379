/*
 * Handles list-item clicks and RxJava success callbacks for several dialogs, with the int type
 * choosing which dialog class the stored BaseDialog is cast to. Raw item clicks pass through the
 * throttling helper in onItemClick. In onThrottleItemClick, type 0 changes the Clash
 * access-control mode, 1 the proxy mode, 2 the route and 3 the server-list label, and any other
 * value picks a payment method. As a Consumer, type 4 confirms a bind and any other type confirms
 * an exchange, each with a toast and a dismissal. A type that does not match the dialog passed in
 * fails with a ClassCastException.
 */
package com.calvenia.vpn.ui.dialog;

import android.content.SharedPreferences;
import android.view.View;

import androidx.activity.ClickAndStringHelpers;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.uikit.activity.ViewModelActivity;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.clash.DelayFlowStep;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.SettingActivityHandler;
import app.PayTypeObserver;
import app.ToastErrorConsumer;
import com.calvenia.vpn.ui.main.HomeFragmentCallback;
import com.calvenia.vpn.ui.main.MainResultConsumer;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.calvenia.vpn.ui.serverlist.ServerListClickHandler;
import com.calvenia.vpn.ui.serverlist.ServerListViewModel;
import com.github.kr328.clash.common.store.SharedPreferenceProvider;
import com.github.kr328.clash.common.store.Store$enum$1;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

import kotlin.reflect.KProperty;

public final class DialogActionListener implements ThrottleOnItemClickListener, Consumer {
    /**
     * Values 0 to 3 are item-click roles and 4 is the bind role in accept; the default branches
     * cover the pay and exchange dialogs.
     */
    public final int type;
    public final BaseDialog dialog;

    public DialogActionListener(BaseDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onThrottleItemClick(int position) {
        switch (type) {
            case 0:
                {
                    AccessControlModeDialog modeDialog = (AccessControlModeDialog) dialog;
                    SettingActivityHandler handler = modeDialog.listener;
                    if (handler != null) {
                        // The position indexes the adapter's current data, so it must match the
                        // list the dialog is showing.
                        AccessControlMode mode = modeDialog.adapter.getData().get(position).mode;
                        SettingActivity activity = handler.activity;
                        // The dialog closes and the settings text changes before the mode is
                        // saved, so the screen shows the new choice even if the later restart
                        // fails.
                        modeDialog.dismiss();
                        activity.updateAccessControlModeText(mode);
                        // The settings manager is created lazily on first use and kept in a static
                        // field.
                        if (ClashSettingManager.instance == null) {
                            ClashSettingManager.instance = new ClashSettingManager();
                        }
                        ServiceStore store = ClashSettingManager.instance.serviceStore;
                        Single single;
                        // Picking the mode that is already stored emits TRUE without writing
                        // anything or restarting.
                        if (store.a() == mode) {
                            single = Single.just(Boolean.TRUE);
                        } else {
                            // Store the new mode in the service preferences
                            Store$enum$1 delegate = store.b;
                            KProperty property = ServiceStore.j[1];
                            SharedPreferenceProvider provider = delegate.a.a;
                            String name = mode.name();
                            SharedPreferences.Editor editor = provider.a.edit();
                            editor.putString("access_control_mode", name);
                            // apply() updates the in-memory preferences at once and writes the
                            // file in the background, so the new value can be read right away.
                            editor.apply();
                            // If Clash is stopped, saving the mode is enough; a running instance
                            // is restarted so it uses the new mode, and the restart result then
                            // goes through DelayFlowStep(5).
                            if (!ClashStateManager.getInstance().running) {
                                single = Single.just(Boolean.TRUE);
                            } else {
                                Single restart = ClashStateManager.getInstance().createRestartSingle().observeOn(AndroidSchedulers.mainThread());
                                DelayFlowStep step = new DelayFlowStep(5);
                                single = new SingleFlatMap<>(restart, step);
                            }
                        }
                        Single observed = CommonUtils.applySchedulers(single).observeOn(AndroidSchedulers.mainThread());
                        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                        // The subscription is tied to the activity lifecycle and disposed at
                        // ON_DESTROY, so a restart still in flight does not report to a destroyed
                        // activity.
                        SingleSubscribeProxy proxy = CommonUtils.autoDispose(activity.getLifecycle(), event, observed);
                        IToast toast = CentralHub.get(IToast.class);
                        ToastErrorConsumer errorHandler = new ToastErrorConsumer(toast, 12);
                        // The success value is ignored; any error from the restart is shown as a
                        // toast through ToastErrorConsumer.
                        proxy.subscribe(Functions.emptyConsumer(), errorHandler);
                    }
                    return;
                }
            case 1:
                {
                    ProxyModeDialog modeDialog = (ProxyModeDialog) dialog;
                    HomeFragmentCallback callback = modeDialog.listener;
                    if (callback != null) {
                        String mode = ((ProxyModeDialog.ItemBean) modeDialog.adapter.getData().get(position)).mode;
                        Fragment fragment = callback.fragment;
                        modeDialog.dismiss();
                        CheckLoginManager.getInstance();
                        MainResultConsumer consumer = new MainResultConsumer(mode, 0);
                        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                        // The chosen mode string goes to MainResultConsumer, which runs behind the
                        // login check and is scoped to the fragment until ON_DESTROY.
                        CheckLoginManager.checkLoginAndSubscribe(AndroidLifecycleScopeProvider.from(fragment.getLifecycle(), event), consumer);
                    }
                    return;
                }
            case 2:
                {
                    RouteDialog routeDialog = (RouteDialog) dialog;
                    HomeFragmentCallback callback = routeDialog.listener;
                    if (callback != null) {
                        // This dialog is not dismissed here; the dialog and the picked route type
                        // both go to the home fragment callback.
                        callback.showRouteChangeDialog(routeDialog, ((RouteDialog.ItemBean) routeDialog.adapter.getData().get(position)).routeType);
                    }
                    return;
                }
            case 3:
                {
                    ServerListLabelDialog labelDialog = (ServerListLabelDialog) dialog;
                    // Unlike the other branches, this dialog closes before the listener check, so
                    // it closes even when no listener is set.
                    labelDialog.dismiss();
                    ServerListClickHandler handler = labelDialog.listener;
                    if (handler != null) {
                        ClashServerManager.AppServersBean.LabelBean label = ((ServerListLabelDialog.LabelBean) labelDialog.adapter.getData().get(position)).label;
                        ViewModelActivity activity = (ServerListActivity) handler.target;
                        ServerListViewModel model = (ServerListViewModel) activity.viewModel;
                        LiveData selectedLabel = model.selectedLabel;
                        // Reload only when a different label is picked
                        if (selectedLabel.getValue() == null || !((ClashServerManager.AppServersBean.LabelBean) selectedLabel.getValue()).name.equals(label.name)) {
                            model.selectedLabel.setValue(label);
                            model.refreshList(false);
                        }
                    }
                    return;
                }
            default:
                {
                    PayTypeDialog payDialog = (PayTypeDialog) dialog;
                    PayTypeObserver observer = payDialog.listener;
                    if (observer != null) {
                        PayManager payManager = (PayManager) observer.payManager;
                        FragmentActivity activity = (FragmentActivity) observer.activity;
                        PayTypesV2Bean payTypes = (PayTypesV2Bean) observer.payTypes;
                        SubmitOrderBean order = (SubmitOrderBean) observer.order;
                        payDialog.dismiss();
                        // The click position indexes pay_methods directly, so the dialog's rows
                        // must follow that list's order; the invoice id taken from the submitted
                        // order identifies what is paid.
                        payManager.payOrder(activity, payTypes.getPay_methods().get(position), order.getInvoice_id());
                    }
                    return;
                }
        }
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 4:
                {
                    BindDialog bindDialog = (BindDialog) dialog;
                    CentralHub.get(IToast.class).showShortResource(R.string.app_bind_success);
                    bindDialog.dismiss();
                    return;
                }
            default:
                {
                    ExchangeDialog exchangeDialog = (ExchangeDialog) dialog;
                    CentralHub.get(IToast.class).showShortResource(R.string.app_exchange_dialog_exchange_success);
                    exchangeDialog.dismiss();
                    return;
                }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The raw adapter click is handed with this listener to the shared throttling helper
        // instead of being handled here.
        ClickAndStringHelpers.throttleItemClick(this, adapter, view, position);
    }
}
