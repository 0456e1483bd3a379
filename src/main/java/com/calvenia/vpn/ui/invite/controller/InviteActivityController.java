/*
 * Sets up the invite screen for a running invite activity. It hides the plain detail link, shows
 * the rule link, and inflates the activity widget into the shared content layout. It then fills in
 * a description with the invite code highlighted, the QR code, the code itself and the invite
 * count. Every clickable view routes to this controller through the base's throttled click path.
 * The rule dialog opens automatically until the user's settings record that it has been shown.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.view.IconButton;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;

class InviteActivityController extends InviteBaseController {
    /**
     * Kept so the rule dialog can be reopened later from the rule link with the same data.
     */
    public final InviteActivityBean activityBean;

    public InviteActivityController(InviteActivity activity, InfoBean inviteInfo, InviteActivityBean activityBean) {
        super(activity, inviteInfo);
        this.activityBean = activityBean;

        // This visibility is the reverse of the normal path set up in the factory.
        inviteDetailView.setVisibility(View.GONE);
        ruleView.setVisibility(View.VISIBLE);

        // Because a root is passed, the widget is attached to contentLayout and contentLayout is
        // returned, so the lookups below search the whole content area.
        final View inflate = LayoutInflater.from(activity).inflate(R.layout.app_widget_invite_activity, contentLayout);
        TextView tvDesc = inflate.findViewById(R.id.tv_desc);
        ImageView ivQrcode = inflate.findViewById(R.id.iv_qrcode);
        TextView tvCode = inflate.findViewById(R.id.tv_code);
        TextView tvNum = inflate.findViewById(R.id.tv_num);
        ImageView ivCopy = inflate.findViewById(R.id.iv_copy);
        TextView tvDetail = inflate.findViewById(R.id.tv_body_invite_detail);
        IconButton btnShareLink = inflate.findViewById(R.id.ibtn_share_link);
        IconButton btnShareQrcode = inflate.findViewById(R.id.ibtn_share_qrcode);

        final SpanUtils builder = SpanUtils.with(tvDesc);
        builder.append(activity.getString(R.string.app_invite_activity_desc_prefix));
        builder.append(inviteInfo.getInvite_code());
        builder.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_important);
        builder.append(activity.getString(R.string.app_invite_activity_desc_suffix));
        builder.create();

        // The QR bitmap is cached on the base, so it is generated only when nothing is cached yet.
        if (qrCodeBitmap == null) {
            qrCodeBitmap = QRCodeUtil.createQRCode(getInviteUrl());
        }
        ivQrcode.setImageBitmap(qrCodeBitmap);
        tvCode.setText(inviteInfo.getInvite_code());
        // The count is converted to a String first; setText with a bare int would be read as a
        // string resource id.
        tvNum.setText(String.valueOf(inviteInfo.getInvite_num()));

        // These clicks reach onThrottleClick below only after the base's final onClick has passed
        // them through the throttle helper.
        tvCode.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        btnShareLink.setOnClickListener(this);
        btnShareQrcode.setOnClickListener(this);

        VPNRepository.getInstance();
        UserSettingInfo settingInfo = UserSettingInfoProxy.getInstance().settingInfo;
        // With no setting info loaded the rule is always shown; otherwise it is shown only until
        // the flag is set.
        final boolean shouldShowRule = settingInfo != null ? !settingInfo.isInviteActivityRuleShowed() : true;
        if (shouldShowRule) {
            showRuleDialog();
        }
    }

    /**
     * Shows the rule dialog and then records that it was shown. The flag is saved only when a user
     * id exists, settings are loaded and the flag is still unset, so reopening the dialog from the
     * rule link causes no extra save. Without a user id or loaded settings nothing is saved, and
     * the dialog opens again on the next visit.
     */
    public final void showRuleDialog() {
        InviteActivityRuleDialog dialog = new InviteActivityRuleDialog(activity, inviteInfo, activityBean);
        dialog.callback = new DispatchHandler(29);
        dialog.show();

        // 写缓存，标识已经显示过
        VPNRepository.getInstance();
        UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
        if (proxy.userId != null) {
            UserSettingInfo settingInfo = proxy.settingInfo;
            if (settingInfo != null && !settingInfo.isInviteActivityRuleShowed()) {
                settingInfo.setInviteActivityRuleShowed(true);
                proxy.saveSettingInfo(proxy.userId);
            }
        }
    }

    @Override
    public final void onThrottleClick(View v) {
        // Super handles only the plain detail link, which this layout hides, so the ids handled
        // below do not overlap with it.
        super.onThrottleClick(v);

        switch (v.getId()) {
            case R.id.tv_activity_rule:
                showRuleDialog();
                break;
            case R.id.iv_copy:
            case R.id.tv_code:
                ClipboardUtils.copyText(inviteInfo.getInvite_code());
                CentralHub.getInstance(IToast.class).showLongResource(R.string.app_common_copied);
                break;
            // The body detail link opens the same detail screen as the base's hidden detail link,
            // started from the current top activity.
            case R.id.tv_body_invite_detail: {
                RouterImpl router = RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), InviteDetailActivity.class);
                router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
            }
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
