/*
 * Shows an app upgrade prompt built from an AndroidBean: the version, release notes, an optional
 * cancel button, a customer service link, and the signed-in user's username or account. The
 * constructor stores the upgrade data and turns off cancelling. setupWindow binds the views and
 * fills them, and one-time layout listeners cap the width of each account value once it has been
 * measured. Cancel and confirm are forwarded to the caller's listener. Taps on the account rows
 * copy the shown value to the clipboard and show a toast. setConfirmText and setCancelVisible use
 * views assigned in setupWindow, so they need it to have run first.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.core.text.method.LinkMovementMethodCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ThrottleClickSpan;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.service.RouterImpl;

import java.util.WeakHashMap;

public class AppUpgradeDialog extends BaseDialog implements ThrottleClickListener {
    public final AndroidBean upgradeInfo;

    public interface AppUpgradeDialogListener {
        void onCancel();

        void onConfirm(AppUpgradeDialog dialog);
    }

    public AppUpgradeDialogListener listener;
    public TextView versionView;
    public TextView contentView;
    public TextView cancelView;
    public TextView serviceView;
    public Button confirmButton;


    public LinearLayout accountInfoLayout;
    public ConstraintLayout idLayout;
    public TextView idValueView;
    public ConstraintLayout usernameLayout;
    public TextView usernameValueView;

    public AppUpgradeDialog(@NonNull Activity activity, AndroidBean upgradeInfo) {
        super(activity);
        this.upgradeInfo = upgradeInfo;
        // Because the dialog is not cancelable, neither the back key nor a tap outside dismisses
        // it.
        this.setCancelable(false);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_app_upgrade;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        this.contentView = findViewById(R.id.tv_content);
        this.versionView = findViewById(R.id.tv_version_code);
        this.cancelView = findViewById(R.id.tv_cancel);
        this.confirmButton = findViewById(R.id.btn_confirm);
        this.serviceView = findViewById(R.id.tv_service);

        this.accountInfoLayout = findViewById(R.id.ll_account_info);
        this.idLayout = findViewById(R.id.cl_id);
        this.idValueView = findViewById(R.id.tv_id_value);
        this.usernameLayout = findViewById(R.id.cl_username);
        this.usernameValueView = findViewById(R.id.tv_username_value);


        // The version name is shown with a leading V, so 2.3.1 is shown as V2.3.1.
        this.versionView.setText(I18nUtil.format("V%s", upgradeInfo.getVersionName()));

        // content2 不为空时按 HTML 展示，否则显示 content
        String content = upgradeInfo.getContent();
        String contentMod = upgradeInfo.getContent2();
        if (!TextUtils.isEmpty(contentMod)) {
            contentView.setText(HtmlCompat.fromHtml(contentMod, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // This movement method makes links in the HTML respond to taps. The plain-text branch
            // below clears it so the content is not handled as links.
            contentView.setMovementMethod(LinkMovementMethodCompat.getInstance());
        } else {
            contentView.setText(content);
            contentView.setMovementMethod(null);
        }

        // A mandatory upgrade hides the cancel view and gives the confirm button 27 dp of end
        // space instead of 53 dp.
        if (upgradeInfo.isMust()) {
            cancelView.setVisibility(View.GONE);
            ViewUtils.setEndSpaceDp(confirmButton, 27f);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            ViewUtils.setEndSpaceDp(confirmButton, 53f);
        }

        {
            // The service line is the prompt text followed by the service label. It carries a
            // click span that opens the service page and draws as an underlined link in a fully
            // opaque colour.
            SpanUtils util = SpanUtils.of(serviceView);

            util.append(getContext().getString(R.string.app_upgrade_dialog_service));
            util.append(getContext().getString(R.string.app_home_service));
            ThrottleClickSpan cs = new ThrottleClickSpan() {
                @Override
                public final void onSpanClick() {
                    RouterImpl.getInstance().openServicePage();
                }

                @Override
                public final void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(0xFF387CE4);
                    ds.setUnderlineText(true);
                }
            };
            cs.clickTimes = new WeakHashMap<>();
            TextView textView = util.textView;
            // The span needs a movement method to receive taps. A movement method already set on
            // the view is kept.
            if (textView != null && textView.getMovementMethod() == null) {
                textView.setMovementMethod(LinkMovementMethodCompat.getInstance());
            }
            util.clickSpan = cs;
            util.build();
        }

        {
            SelfRepository.getInstance();
            InfoBean info = SelfInfoProxy.getInstance().info;
            // With no user info, the whole account block is hidden. Otherwise exactly one row
            // shows: the username row when the username is not empty, and the account row when it
            // is.
            if (info == null) {
                accountInfoLayout.setVisibility(View.GONE);
            } else {
                accountInfoLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(info.getUser_name())) {
                    idLayout.setVisibility(View.GONE);
                    usernameLayout.setVisibility(View.VISIBLE);

                    usernameValueView.setText(info.getUser_name());
                } else {
                    idLayout.setVisibility(View.VISIBLE);
                    usernameLayout.setVisibility(View.GONE);

                    idValueView.setText(info.getAccount());
                }
            }
        }

        {
            // 重置内容布局为非固定值（宽度包裹内容）
            ViewGroup.LayoutParams params = idValueView.getLayoutParams();
            // Both values start at wrap content, so the first layout measures their natural text
            // width for the checks below.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            idValueView.setLayoutParams(params);

            ViewGroup.LayoutParams params2 = usernameValueView.getLayoutParams();
            params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            usernameValueView.setLayoutParams(params2);
        }

        idValueView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the width check runs on one layout pass
                // only.
                idValueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int contentWidth = idValueView.getWidth();
                // The limit is the row width minus 27 dp. For example, with a 300 px row and 27 dp
                // equal to 81 px, the limit is 219 px. A 240 px value is switched to width 0,
                // while a 150 px value keeps wrap content. Width 0 stops the view from sizing
                // itself to its text.
                int maxWidth = (idLayout.getWidth() - SizeUtils.dpToPx(27));
                if (contentWidth >= maxWidth) {
                    ViewGroup.LayoutParams params = idValueView.getLayoutParams();
                    params.width = 0;
                    idValueView.setLayoutParams(params);
                }
            }
        });
        usernameValueView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The same one-time width check, applied to the username row.
                usernameValueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int contentWidth = usernameValueView.getWidth();
                int maxWidth = (usernameLayout.getWidth() - SizeUtils.dpToPx(27));
                if (contentWidth >= maxWidth) {
                    ViewGroup.LayoutParams params = usernameValueView.getLayoutParams();
                    params.width = 0;
                    usernameValueView.setLayoutParams(params);
                }
            }
        });

        serviceView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        idLayout.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Hands the click, together with this listener, to the throttle helper. onThrottleClick
        // handles the clicks it forwards.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        // Cancel and confirm only notify the listener, and they do nothing when no listener is
        // set. The dialog does not dismiss itself on either path.
        if (view.getId() == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        if (view.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
            return;
        }
        if (view.getId() == R.id.cl_id) {
            // Copies whatever text the account row currently shows, then shows a long toast.
            ClipboardUtils.copyText(idValueView.getText());
            CentralHub.getInstance(IToast.class).showLongResource(R.string.app_upgrade_dialog_id_copied);
            return;
        }
        if (view.getId() == R.id.cl_username) {
            ClipboardUtils.copyText(usernameValueView.getText());
            CentralHub.getInstance(IToast.class).showLongResource(R.string.app_upgrade_dialog_username_copied);
        }
    }

    /**
     * Requires setupWindow to have run, since confirmButton is null until then.
     */
    public final void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * Like setConfirmText, this needs setupWindow first, because cancelView is assigned there.
     */
    public final void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
