/*
 * Shows the app version and the about links, whose visibility and targets come from the server
 * config held by ServerConfigProxy. setupWindow binds the views, shows or hides the agreement and
 * privacy links once, sets the website row, and registers on the shared event bus; onViewDestroy
 * unregisters it. Each ServerConfigChangedEvent re-runs refreshWebsiteVisibility, so only the
 * website row follows later config changes. Taps on the website row and both links pass through
 * the throttle helper in onClick and reach onThrottleClick, which reads the URL again at click
 * time.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.AppUtils;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.service.RouterImpl;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements ThrottleClickListener {
    public static final int NONE = 0;

    public ImageView logoView;
    public ConstraintLayout websiteLayout;
    public TextView versionView;
    public TextView agreementView;
    public TextView splitView;
    public TextView privacyView;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_about;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        // Initialize UI components
        logoView = findViewById(R.id.iv_logo);
        websiteLayout = findViewById(R.id.cl_website);
        versionView = findViewById(R.id.tv_version);
        agreementView = findViewById(R.id.tv_agreement);
        splitView = findViewById(R.id.tv_split);
        privacyView = findViewById(R.id.tv_privacy);

        // The version line fills the localized format string with the version name first and then
        // the version code.
        versionView.setText(I18nUtil.format(getString(R.string.app_about_version_value), AppUtils.getAppVersionName(), AppUtils.getAppVersionCode()));

        CommonRepository.getInstance();
        String userAgreement = ServerConfigProxy.getInstance().serverConfig.getData().getUserAgreement();
        CommonRepository.getInstance();
        String privacyPolicy = ServerConfigProxy.getInstance().serverConfig.getData().getPrivacyPolicy();

        // The three link views are hidden together only when both URLs are empty; if just one is
        // set, all three show, and a tap on the empty one does nothing because onThrottleClick
        // skips empty URLs.
        if (TextUtils.isEmpty(userAgreement) && TextUtils.isEmpty(privacyPolicy)) {
            agreementView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            privacyView.setVisibility(View.GONE);
        } else {
            agreementView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            privacyView.setVisibility(View.VISIBLE);
        }

        // Set listeners
        logoView.setOnClickListener(new AboutCountClickListener(NONE));
        versionView.setOnClickListener(new AboutCountClickListener(1));
        // These views use this activity as their listener, so their taps go through onClick and
        // its throttle before onThrottleClick picks the action by view id.
        websiteLayout.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        refreshWebsiteVisibility();

        // Registration here is paired with unregister in onViewDestroy; without that pairing the
        // bus would keep holding a destroyed activity and delivering events to it.
        CommonRepository.getInstance().getEventBus().register(this);
    }


    @Override
    public final void onViewDestroy() {
        CommonRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Shows the website row only for a non-empty official website URL; it is called once from
     * setupWindow and again for every config change event.
     */
    public final void refreshWebsiteVisibility() {
        CommonRepository.getInstance();
        String officialWebsite = ServerConfigProxy.getInstance().serverConfig.getData().getOfficialWebsite();
        if (TextUtils.isEmpty(officialWebsite)) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    /**
     * MAIN thread mode makes the visibility update run on the UI thread, whichever thread posts
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        refreshWebsiteVisibility();
    }

    /**
     * Each branch re-reads its URL from the current config instead of caching it, so a config
     * change after setup is honoured; the website opens through openUrl, while the two documents
     * open through openWeb with a localized title.
     */
    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_website) {
            CommonRepository.getInstance();
            String url = ServerConfigProxy.getInstance().serverConfig.getData().getOfficialWebsite();
            if (!TextUtils.isEmpty(url)) {
                RouterImpl.getInstance().openUrl(url);
            }
        } else if (id == R.id.tv_agreement) {
            CommonRepository.getInstance();
            String url = ServerConfigProxy.getInstance().serverConfig.getData().getUserAgreement();
            if (!TextUtils.isEmpty(url)) {
                RouterImpl.getInstance().openWeb(url, getString(R.string.app_common_user_agreement));
            }
        } else if (id == R.id.tv_privacy) {
            CommonRepository.getInstance();
            String url = ServerConfigProxy.getInstance().serverConfig.getData().getPrivacyPolicy();
            if (!TextUtils.isEmpty(url)) {
                RouterImpl.getInstance().openWeb(url, getString(R.string.app_common_privacy_policy));
            }
        }
    }
}
