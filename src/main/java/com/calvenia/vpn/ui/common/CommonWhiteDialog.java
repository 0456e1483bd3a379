/*
 * A two-button dialog whose title, content, button texts, content gravity and cancel visibility
 * can be set before or after its views exist. Each setter stores the value in a field and also
 * updates the view if setupWindow has already bound it. setupWindow then copies every stored field
 * onto the views it finds. The constructor fills the defaults from string resources, with the
 * content centered horizontally. Each button gets its own DialogButtonClickListener bound to this
 * dialog.
 */
package com.calvenia.vpn.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.method.LinkMovementMethodCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ViewUtils;

import listeners.DialogButtonClickListener;

public class CommonWhiteDialog extends BaseDialog {
    public Button cancelButton;
    public String cancelText;
    /**
     * Kept apart from the view so that a hide requested before setupWindow still applies when the
     * buttons are bound.
     */
    public boolean cancelHidden;
    public CharSequence content;
    public TextView contentView;
    public int contentGravity;
    public Button confirmButton;
    public String confirmText;
    public CommonWhiteDialogListener listener;
    public String title;
    public TextView titleView;

    public interface CommonWhiteDialogListener {
        void onCancel(CommonWhiteDialog dialog);

        void onConfirm(CommonWhiteDialog dialog);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_common_white;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(new DialogButtonClickListener(this, 0));
        confirmButton.setOnClickListener(new DialogButtonClickListener(this, 1));

        titleView.setText(title);
        contentView.setText(content);
        // Link movement lets clickable spans inside the content respond to taps.
        contentView.setMovementMethod(LinkMovementMethodCompat.getInstance());
        contentView.setGravity(contentGravity);
        cancelButton.setText(cancelText);
        confirmButton.setText(confirmText);
        cancelButton.setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
        // Runs last because it needs both titleView and contentView bound, and it sets the
        // content's top margin.
        updateTitleVisibility();
    }

    /**
     * There is no call to show the button again; once set, the flag stays true for this dialog.
     */
    public final void hideCancelButton() {
        cancelHidden = true;
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public final void setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
    }

    public final void setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    public final void setContent(CharSequence text) {
        content = text;
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    public final void setContentGravityStart() {
        contentGravity = Gravity.START;
        if (contentView != null) {
            contentView.setGravity(Gravity.START);
        }
    }

    public final void setTitle(String text) {
        title = text;
        // Guarded because updateTitleVisibility dereferences titleView and contentView, which are
        // null before setupWindow.
        if (titleView != null) {
            titleView.setText(text);
            updateTitleVisibility();
        }
    }

    /**
     * A null or empty title hides the title view and gives the content a top margin of 38; any
     * other title shows it and uses 14. For example, setTitle("") gives GONE and 38.
     */
    public final void updateTitleVisibility() {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            ViewUtils.setTopMargin(contentView, 38.0f);
        } else {
            titleView.setVisibility(View.VISIBLE);
            ViewUtils.setTopMargin(contentView, 14.0f);
        }
    }

    public CommonWhiteDialog(Activity activity) {
        super(activity);
        // The title starts non-empty, so it shows unless setTitle is later given a null or empty
        // string.
        title = activity.getString(R.string.app_common_dialog_title);
        cancelText = activity.getString(R.string.app_common_cancel);
        confirmText = activity.getString(R.string.app_common_confirm);
        // Stays centered unless setContentGravityStart is called, and nothing here sets it back to
        // center.
        contentGravity = Gravity.CENTER_HORIZONTAL;
    }
}
