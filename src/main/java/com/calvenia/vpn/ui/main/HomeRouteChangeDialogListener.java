/*
 * Confirms a route switch. It keeps the route chosen before the dialog opened and, on confirm,
 * closes the dialog and stores that route in VPNRepository. Cancel only closes it, and the route
 * stays as it was.
 */
package com.calvenia.vpn.ui.main;

import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

class HomeRouteChangeDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final int route;

    public HomeRouteChangeDialogListener(int route) {
        this.route = route;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        dialog.dismiss();

        VPNRepository repository = VPNRepository.getInstance();
        repository.setRoute(route);
    }
}
