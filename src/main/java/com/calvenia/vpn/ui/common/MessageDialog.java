/*
 * Shows one server message in a dialog: the title as plain text and the content parsed from HTML
 * with tappable links. The confirm button is wired to an IndexedClickListener bound to this
 * dialog. The public popupManager field is not set in this class.
 */
package com.calvenia.vpn.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.core.text.method.LinkMovementMethodCompat;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.manager.PayFinishHandler;

import listeners.IndexedClickListener;

public class MessageDialog extends BaseDialog {
    public final PopListBean.MessageBean message;
    public PayFinishHandler popupManager;
    public TextView contentView;
    public TextView titleView;

    public interface Listener {
    }

    public MessageDialog(Activity activity, PopListBean.MessageBean messageBean) {
        super(activity);
        message = messageBean;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_message;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new IndexedClickListener(this, 1));

        titleView.setText(message.getTitle());
        // Legacy mode separates block-level HTML elements with blank lines, so paragraphs in the
        // content render spaced apart.
        contentView.setText(HtmlCompat.fromHtml(message.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        contentView.setMovementMethod(LinkMovementMethodCompat.getInstance());
        // Back presses and outside touches cannot dismiss it; set after the views are filled, once
        // setupWindow has run.
        setCancelable(false);
    }
}
