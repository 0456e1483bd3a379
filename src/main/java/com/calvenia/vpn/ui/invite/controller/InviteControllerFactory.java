/*
 * Chooses and builds the controller for the invite screen. An activity bean that is present and
 * marked successful selects the activity variant, which sets up its own views. Otherwise the
 * normal variant is created, and this method shows the detail link, hides the rule link, inflates
 * the plain widget and wires its views. The controller is not stored anywhere; after this returns,
 * it is referenced only by the click listeners set on its views.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.IconButton;
import com.calvenia.vpn.ui.invite.InviteActivity;

public class InviteControllerFactory {

    public static void create(InviteActivity activity, InfoBean inviteInfo, InviteActivityBean activityBean) {
        if (activityBean != null && activityBean.success) {
            // Created only for its side effects: the constructor inflates and wires the widget
            // itself.
            new InviteActivityController(activity, inviteInfo, activityBean);
        } else {
            final InviteBaseController presenter = new InviteNormalController(activity, inviteInfo);
            presenter.inviteDetailView.setVisibility(View.VISIBLE);
            presenter.ruleView.setVisibility(View.GONE);

            // Inflating with the content layout as root attaches the plain widget and returns the
            // content layout, which the lookups below then search.
            final View inflate = LayoutInflater.from(activity).inflate(R.layout.app_widget_invite, presenter.contentLayout);
            ImageView ivLogo = inflate.findViewById(R.id.iv_logo);
            ImageView ivQrcode = inflate.findViewById(R.id.iv_qrcode);
            TextView tvCode = inflate.findViewById(R.id.tv_code);
            TextView tvNum = inflate.findViewById(R.id.tv_num);
            ImageView ivCopy = inflate.findViewById(R.id.iv_copy);
            IconButton btnShareLink = inflate.findViewById(R.id.ibtn_share_link);
            IconButton btnShareQrcode = inflate.findViewById(R.id.ibtn_share_qrcode);

            ViewUtils.clipToCircle(ivLogo);
            // A new controller has no cached bitmap yet, so the QR code is generated from the
            // invite URL here.
            if (presenter.qrCodeBitmap == null) {
                presenter.qrCodeBitmap = QRCodeUtil.createQRCode(presenter.getInviteUrl());
            }
            ivQrcode.setImageBitmap(presenter.qrCodeBitmap);
            tvCode.setText(inviteInfo.getInvite_code());
            tvNum.setText(String.valueOf(inviteInfo.getInvite_num()));

            // Unlike the activity widget, this widget has no body detail link; the detail link
            // wired in the base constructor serves that purpose.
            tvCode.setOnClickListener(presenter);
            ivCopy.setOnClickListener(presenter);
            btnShareLink.setOnClickListener(presenter);
            btnShareQrcode.setOnClickListener(presenter);
        }
    }

}
