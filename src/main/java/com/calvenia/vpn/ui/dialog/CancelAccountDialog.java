/*
 * Shows a two-button confirmation dialog whose confirm button is a CountdownButton set to a total
 * time of 8. onStart resets the countdown helper and posts it again, and onStop removes it, so
 * every showing starts the countdown from the beginning. Clicks go through the throttle helper
 * before onThrottleClick forwards them to the optional Listener.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.countdowntext.CountdownButton;
import com.calvenia.uikit.view.countdowntext.CountdownTextHelper;

public class CancelAccountDialog extends BaseDialog implements ThrottleClickListener {
    /**
     * Optional. When it is null, both buttons do nothing, because this class never dismisses
     * itself.
     */
    public Listener listener;

    public CancelAccountDialog(final Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_cancel_account;
    }

    public Button cancelButton;
    public CountdownButton confirmButton;

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.cbtn_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // onStart copies this value into helper.remainingTime on every start.
        confirmButton.setTotalTime(8);
    }

    @Override
    public final void onClick(final View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reset the countdown, then restart it from the total time
        CountdownTextHelper helper = confirmButton.helper;
        TextView textView = helper.textView;
        textView.setText(helper.defaultText);
        textView.setEnabled(true);
        // Removes any helper still posted before it is posted again, so two overlapping starts
        // cannot leave two countdown runnables queued.
        textView.removeCallbacks(helper);
        // The view is disabled before the helper is posted, so a countdown always begins with
        // confirm unclickable.
        textView.setEnabled(false);
        // Restarts from the full total instead of resuming where the last showing stopped.
        helper.remainingTime = helper.totalTime;
        textView.post(helper);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stop the countdown and restore the button
        CountdownTextHelper helper = confirmButton.helper;
        TextView textView = helper.textView;
        textView.setText(helper.defaultText);
        textView.setEnabled(true);
        // The text and enabled state are restored before the callback is removed, so a stopped
        // dialog leaves a usable button in its default state.
        textView.removeCallbacks(helper);
    }

    @Override
    public final void onThrottleClick(final View v) {
        // Only the two ids wired in setupWindow are handled; any other view id is ignored.
        final int id = v.getId();
        if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel(this);
            }
        } else if (id == R.id.cbtn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }

    public interface Listener {
        void onCancel(CancelAccountDialog dialog);

        void onConfirm(CancelAccountDialog dialog);
    }
}
