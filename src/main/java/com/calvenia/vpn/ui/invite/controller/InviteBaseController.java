/*
 * Provides the shared behaviour for both invite screen variants. It looks up the root views,
 * registers itself on the detail and rule links, and builds the invite URL once and caches it. It
 * also composes the share text that is copied to the clipboard and runs the QR poster share
 * through an optional permission request. Clicks enter through the final onClick, pass the
 * throttle helper and land in onThrottleClick. Subclasses extend onThrottleClick and call super
 * first. The public bitmap fields act as caches that the subclasses and the factory fill in.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

public class InviteBaseController implements ThrottleClickListener {
    public final InviteActivity activity;
    public final InfoBean inviteInfo;
    public final ConstraintLayout rootLayout;
    public final TextView inviteDetailView;
    public final TextView ruleView;
    public final ConstraintLayout contentLayout;
    /**
     * Built on demand by getInviteUrl; a null or empty value means it has not been built yet.
     */
    public String inviteUrl;
    public Bitmap qrCodeBitmap;
    public Bitmap posterBitmap;

    /**
     * The activity's layout must already contain these ids; a missing detail or rule view makes
     * the listener calls below throw a NullPointerException.
     */
    public InviteBaseController(InviteActivity activity, InfoBean inviteInfo) {
        this.activity = activity;
        this.inviteInfo = inviteInfo;

        this.rootLayout = activity.findViewById(R.id.cl_root);
        this.inviteDetailView = activity.findViewById(R.id.tv_invite_detail);
        this.ruleView = activity.findViewById(R.id.tv_activity_rule);
        this.contentLayout = activity.findViewById(R.id.cl_content);

        inviteDetailView.setOnClickListener(this);
        ruleView.setOnClickListener(this);
    }

    /**
     * Appends the invite code as a "code" query parameter to the config's invite URL, so base URL
     * u with code AB12 gives u?code=AB12. If the config is null the result stays null, and the
     * build is retried on each call until it succeeds.
     */
    public final String getInviteUrl() {
        if (TextUtils.isEmpty(inviteUrl)) {
            ConfigBean config = CommonUtils.getApiConfig().config;
            if (config != null) {
                inviteUrl = Uri.parse(config.getInvite_url()).buildUpon()
                        .appendQueryParameter("code", inviteInfo.getInvite_code())
                        .build().toString();
            }
        }

        return inviteUrl;
    }

    public final void shareLink() {

        ConfigBean config = CommonUtils.getApiConfig().config;
        // Without config the text is only the URL and " ## " when the URL is known, then the app
        // name, with no reward sentences or closing punctuation.
        String url = getInviteUrl();
        String content = (TextUtils.isEmpty(url) ? "" : url + " ## ") + activity.getString(R.string.app_name);
        if (config != null) {
            // Reward times are in seconds and are shown truncated: 1800 gives 30 plus the minute
            // unit, 5400 gives 1 plus the hour unit (the extra half hour is dropped), and 59 gives
            // 0 minutes.
            if (config.getRegister_reward_time() > 0) {
                String rewardText;
                if (config.getRegister_reward_time() < 3600) {
                    rewardText = config.getRegister_reward_time() / 60 + activity.getString(R.string.app_invite_poster_intro_unit_minute);
                } else {
                    rewardText = config.getRegister_reward_time() / 60 / 60 + activity.getString(R.string.app_invite_poster_intro_unit_hour);
                }
                // The register reward sentence comes first, with the reward text between two pairs
                // of stars.
                content = ClickAndStringHelpers.builderOf(content, " ").append(activity.getString(R.string.app_invite_poster_intro0))
                        .append("⭐⭐").append(rewardText).append("⭐⭐").toString();

                // The invite sentence is added only if the invite reward is positive, and it
                // carries the user's code. Chinese text joins the two sentences with a full-width
                // comma, while other languages use ". ".
                if (config.getInvite_reward_time() > 0) {
                    String inviteRewardText;
                    if (config.getInvite_reward_time() < 3600) {
                        inviteRewardText = config.getInvite_reward_time() / 60 + activity.getString(R.string.app_invite_poster_intro_unit_minute);
                    } else {
                        inviteRewardText = config.getInvite_reward_time() / 60 / 60 + activity.getString(R.string.app_invite_poster_intro_unit_hour);
                    }
                    if (LanguageUtils.getAppContextLanguage().getLanguage().startsWith("zh")) {
                        content = ClickAndStringHelpers.builderOf(ClickAndStringHelpers.concat(content, "，"))
                                .append(activity.getString(R.string.app_invite_poster_intro1)).append(inviteInfo.getInvite_code())
                                .append(activity.getString(R.string.app_invite_poster_intro1_1))
                                .append("⭐⭐").append(inviteRewardText).append("⭐⭐").toString();
                    } else {
                        content = ClickAndStringHelpers.builderOf(ClickAndStringHelpers.concat(content, ". "))
                                .append(activity.getString(R.string.app_invite_poster_intro1)).append(inviteInfo.getInvite_code())
                                .append(activity.getString(R.string.app_invite_poster_intro1_1))
                                .append("⭐⭐").append(inviteRewardText).append("⭐⭐").toString();
                    }
                }
            } else if (config.getInvite_reward_time() > 0) {
                String inviteRewardText;
                if (config.getInvite_reward_time() < 3600) {
                    inviteRewardText = config.getInvite_reward_time() / 60 + activity.getString(R.string.app_invite_poster_intro_unit_minute);
                } else {
                    inviteRewardText = config.getInvite_reward_time() / 60 / 60 + activity.getString(R.string.app_invite_poster_intro_unit_hour);
                }
                content = ClickAndStringHelpers.builderOf(content, " ")
                        .append(activity.getString(R.string.app_invite_poster_intro1)).append(inviteInfo.getInvite_code())
                        .append(activity.getString(R.string.app_invite_poster_intro1_1))
                        .append("⭐⭐").append(inviteRewardText).append("⭐⭐").toString();
            }

            // Closing punctuation is added whenever a config exists, even if neither reward is
            // positive; Chinese uses a full-width period.
            if (LanguageUtils.getAppContextLanguage().getLanguage().startsWith("zh")) {
                content = ClickAndStringHelpers.concat(content, "。");
            } else {
                content = ClickAndStringHelpers.concat(content, ".");
            }
        }

        ClipboardUtils.copyText(content);
        CentralHub.getInstance(IToast.class).showLongResource(R.string.app_invite_share_link_copied);
    }

    public final void shareQrcode() {
        // The two dialog infos share the cancel text and differ only in their content and confirm
        // strings; they are passed to the permission request in this order.
        IPermissionApplyManager.PermissionDialogInfo rationalPermissionDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
                activity.getString(R.string.app_invite_share_permission_rationale_content),
                activity.getString(R.string.app_invite_share_permission_rationale_cancel),
                activity.getString(R.string.app_invite_share_permission_rationale_confirm)
        );
        IPermissionApplyManager.PermissionDialogInfo settingPermissionDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
                activity.getString(R.string.app_invite_share_permission_setting_content),
                activity.getString(R.string.app_invite_share_permission_rationale_cancel),
                activity.getString(R.string.app_invite_share_permission_setting_confirm)
        );
        // storage permission is only needed to save the poster before Android Q
        boolean isOldAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        // From Android Q onward no request is made and an empty Optional is emitted at once, so
        // the poster step always runs on the main thread after this Single.
        Single permissionSingle = (isOldAndroid ? CentralHub.getInstance(IPermissionApplyManager.class)
                .requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", rationalPermissionDialogInfo, settingPermissionDialogInfo) :
                Single.just(Optional.EMPTY))
                .observeOn(AndroidSchedulers.mainThread());
        SingleFlatMap posterSingle = new SingleFlatMap(permissionSingle, new InvitePosterHandler(this));
        // The chain is disposed at ON_DESTROY; InviteCallbackHandler(0) receives the errors from
        // both the permission and poster steps.
        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY))
                .apply(posterSingle)
                .subscribe(new InvitePosterHandler(this), new InviteCallbackHandler(0));
    }

    @Override
    public final void onClick(View v) {
        // onClick is final, so subclasses cannot skip the throttle and must react in
        // onThrottleClick instead.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        // Only the plain detail link is handled here; subclasses call this first, so they must not
        // handle the same id again.
        switch (v.getId()) {
            case R.id.tv_invite_detail:
                RouterImpl router = RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), InviteDetailActivity.class);
                router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
        }
    }
}
