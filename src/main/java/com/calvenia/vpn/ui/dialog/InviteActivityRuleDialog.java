/*
 * Shows the rules of an invite activity. A description line joins a prefix string, the user's
 * invite code from InfoBean and a suffix string. A list renders each rule item through
 * InviteRuleAdapter. Both beans are fixed in the constructor and read once in setupWindow, and the
 * confirm button is handled through the throttled click path.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;

public class InviteActivityRuleDialog extends BaseDialog implements ThrottleClickListener {
    public final InfoBean info;
    public final InviteActivityBean activityBean;
    public TextView descView;
    public RecyclerView contentList;
    public Button confirmButton;

    /**
     * Confirm dismisses the dialog only when this is set; while it is null, the confirm tap has no
     * effect.
     */
    public DispatchHandler callback;

    public InviteActivityRuleDialog(final Activity activity, final InfoBean info, final InviteActivityBean item) {
        super(activity);
        this.info = info;
        this.activityBean = item;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_invite_activity_rule;
    }

    public BaseQuickAdapter adapter;

    @Override
    public final void setupWindow(final Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        descView = findViewById(R.id.tv_desc);
        contentList = findViewById(R.id.rv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        // The description is assembled piece by piece into descView, with a color resource set
        // between the code and the suffix. create() builds the final text.
        SpanUtils utils = SpanUtils.with(descView);
        utils.append(getContext().getString(R.string.app_invite_activity_desc_prefix));
        utils.append(info.getInvite_code());
        utils.foregroundColor = ContextCompat.getColor(getContext(), R.color.uikit_color_important);
        utils.append(getContext().getString(R.string.app_invite_activity_desc_suffix));
        utils.create();
        // The row layout passed here supplies the tv_name and tv_desc views that the adapter
        // fills.
        adapter = new InviteRuleAdapter(R.layout.app_item_invite_activity_rule);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));
        confirmButton.setOnClickListener(this);

        // The items are set last, after the adapter and layout manager are attached to the
        // RecyclerView.
        adapter.setList(activityBean.items);
    }

    @Override
    public final void onClick(final View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(final View v) {
        final int id = v.getId();
        // The confirm button is the only click source registered by this dialog.
        if (id == R.id.btn_confirm) {
            if (callback != null) {
                dismiss();
            }
        }
    }

    public interface Listener {

    }
}
