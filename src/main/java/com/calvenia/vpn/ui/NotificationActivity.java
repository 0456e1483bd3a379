/*
 * Shows a single notice passed in the launching intent under the "notification" key.
 * initBeforeView extracts the notice and finishes the activity when it is absent. setupWindow then
 * fills the title, the formatted notify time and the HTML content from it.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.os.BundleCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.text.method.LinkMovementMethodCompat;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.uikit.activity.BaseActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationActivity extends BaseActivity {

    public TextView titleView;
    public TextView timeView;
    public TextView contentView;
    public NoticesV2Bean.NoticeBean notice;

    @Override
    public final boolean initBeforeView(Bundle savedInstanceState) {
        // If the base class declines setup, this returns false at once without reading the intent.
        if (!super.initBeforeView(savedInstanceState)) {
            return false;
        }

        Bundle bundle = getIntent().getExtras();

        // With no extras, or with no parcelable notice under the key, the activity finishes and
        // reports false. setupWindow reads notice without a null check, so it depends on this
        // guard.
        if (bundle == null) {
            finish();
            return false;
        }

        notice = BundleCompat.getParcelable(bundle, "notification", NoticesV2Bean.NoticeBean.class);

        if (notice == null) {
            finish();
            return false;
        }

        return true;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_notification;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        titleView = findViewById(R.id.tv_notice_title);
        timeView = findViewById(R.id.tv_notice_time);
        contentView = findViewById(R.id.tv_notice_content);

        titleView.setText(notice.getTitle());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage());
        // notify_time is treated as epoch milliseconds and shown to the second in the app's
        // language locale.
        timeView.setText(df.format(new Date(notice.getNotify_time())));

        // Content is parsed as HTML in legacy mode, and the movement method on the next line makes
        // its links tappable.
        contentView.setText(HtmlCompat.fromHtml(notice.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        contentView.setMovementMethod(LinkMovementMethodCompat.getInstance());
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

}
