package app;

import com.calvenia.vpn.ui.dialog.PayTypeDialog;

/**
 * What PayTypeDialog needs to pay the chosen method: the PayManager, the host activity, the pay
 * methods offered (PayTypesV2Bean) and the submitted order (SubmitOrderBean). Read by
 * DialogActionListener type 6.
 */
public final class PayTypeObserver implements PayTypeDialog.Listener {
    public final Object payManager;
    public final Object activity;
    public final Object payTypes;
    public final Object order;

    public PayTypeObserver(Object payManager, Object activity, Object payTypes, Object order) {
        this.payManager = payManager;
        this.activity = activity;
        this.payTypes = payTypes;
        this.order = order;
    }
}
