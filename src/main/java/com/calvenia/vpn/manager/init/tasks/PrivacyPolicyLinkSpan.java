/*
 * Turns the privacy policy phrase in the privacy dialog into a link drawn in the app's primary
 * color without underline; a tap passes the privacy policy address from the server config and the
 * localized privacy policy title to RouterImpl.openWeb.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.core.content.ContextCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.service.RouterImpl;

class PrivacyPolicyLinkSpan extends ClickableSpan {
    public final ComponentActivity activity;

    public PrivacyPolicyLinkSpan(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(this.activity, R.color.uikit_color_light_primary));
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(View widget) {
        CommonRepository.getInstance();
        String privacyPolicy = ServerConfigProxy.getInstance().serverConfig.getData().getPrivacyPolicy();
        // A null or empty address from the server config makes the tap do nothing.
        if (!TextUtils.isEmpty(privacyPolicy)) {
            RouterImpl.getInstance().openWeb(privacyPolicy, this.activity.getString(R.string.app_common_privacy_policy));
        }
    }
}
