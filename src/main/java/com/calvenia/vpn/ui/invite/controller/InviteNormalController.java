/*
 * Handles clicks for the invite screen when no activity runs. The base handles the detail link;
 * this class copies the invite code from either the code text or the copy icon, shows a toast, and
 * starts link or QR sharing. All views are wired by the factory.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.view.View;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.vpn.ui.invite.InviteActivity;

class InviteNormalController extends InviteBaseController {
    public InviteNormalController(InviteActivity activity, InfoBean inviteInfo) {
        super(activity, inviteInfo);
    }

    @Override
    public final void onThrottleClick(View v) {
        // Super runs first and opens the detail screen for the detail link; the hidden rule link
        // falls through to default.
        super.onThrottleClick(v);

        switch (v.getId()) {
            case R.id.iv_copy:
            case R.id.tv_code:
                ClipboardUtils.copyText(inviteInfo.getInvite_code());
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_copied);
                break;
            case R.id.ibtn_share_link:
                shareLink();
                break;
            case R.id.ibtn_share_qrcode:
                shareQrcode();
                break;
            default:
                break;
        }
    }
}
