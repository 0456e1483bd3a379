package app.auth;

import androidx.fragment.app.FragmentActivity;

import app.PayTypeObserver;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;

import io.reactivex.functions.Consumer;

/**
 * Receives the pay methods for a submitted order (PayOrderHandler kind 2): closes the confirm
 * dialog and lets the user choose a method in PayTypeDialog, whose choice is paid through the
 * PayManager (DialogActionListener type 6).
 */
public final class PayTypesConsumer implements Consumer<PayTypesV2Bean> {

    public final PayManager manager;
    public final PayConfirmDialog dialog;
    public final FragmentActivity activity;
    public final SubmitOrderBean order;
    public final int kind;

    public PayTypesConsumer(PayManager manager, PayConfirmDialog dialog, FragmentActivity activity,
                            SubmitOrderBean order, int kind) {
        this.manager = manager;
        this.dialog = dialog;
        this.activity = activity;
        this.order = order;
        this.kind = kind;
    }

    @Override
    public void accept(PayTypesV2Bean payTypes) {
        dialog.dismiss();
        PayTypeDialog payTypeDialog = new PayTypeDialog(activity, payTypes.getPay_methods());
        payTypeDialog.listener = new PayTypeObserver(manager, activity, payTypes, order);
        payTypeDialog.show();
    }
}
