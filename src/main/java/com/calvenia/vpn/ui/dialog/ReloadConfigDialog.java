/*
 * Asks the user for an address and passes it to the config check's failure callback. The confirm
 * button is enabled only while the field is not blank; a text watcher and the initial check in
 * setupWindow keep that state current. Clicks pass through a throttle helper and then reach
 * onThrottleClick. There, confirm resets the CheckConfigTask held by checkTask, closes that task's
 * open dialogs and hands it the trimmed address.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.ClickAndStringHelpers;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.init.tasks.CheckConfigErrorHandler;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTask;

public class ReloadConfigDialog extends BaseDialog implements ThrottleClickListener {

    public ImageView closeButton;
    public EditText addressInput;
    public Button confirmButton;

    /**
     * Must be set by the caller; while it is null, confirm taps do nothing and this dialog stays
     * open.
     */
    public CheckConfigErrorHandler checkTask;

    public ReloadConfigDialog(@NonNull Activity ctx) {
        super(ctx);
    }


    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_reload_config;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        this.closeButton = (ImageView) this.findViewById(R.id.iv_close);
        this.addressInput = (EditText) this.findViewById(R.id.et_address);
        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);

        KeyboardUtils.bindFocusHideKeyboard(this.addressInput);

        this.addressInput.addTextChangedListener(new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Recomputed after every edit, so the button follows the field as it goes from
                // blank to filled and back.
                confirmButton.setEnabled(!CommonUtils.isBlank(addressInput));
            }
        });

        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);

        // Outside taps do not dismiss it; the close icon calls dismiss.
        this.setCanceledOnTouchOutside(false);
        // The watcher only fires on later edits, so the starting state comes from whatever text
        // the field holds now.
        this.confirmButton.setEnabled(!CommonUtils.isBlank(this.addressInput));
    }

    @Override
    public final void onClick(View v) {
        // Both buttons pass through ClickAndStringHelpers.throttleClick with this listener; the
        // real handling is in onThrottleClick.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        if (v.getId() == R.id.iv_close) {
            this.dismiss();
            return;
        }
        if (v.getId() == R.id.btn_confirm) {
            CheckConfigErrorHandler checkTask = this.checkTask;
            if (checkTask != null) {
                String address = CommonUtils.getTrimmedText(this.addressInput);
                // Reset the config check and close its open dialogs before passing on the address
                CheckConfigTask task = checkTask.task;
                // Clears the task's retry flag and error count before its dialogs close and the
                // address goes on.
                task.retryPending = false;
                task.errorCount = 0;
                AppCompatDialog promptDialog = task.dialog;
                if (promptDialog != null) {
                    // The field is cleared before dismiss, so the task no longer refers to a
                    // closed dialog.
                    task.dialog = null;
                    promptDialog.dismiss();
                }
                AppCompatDialog reloadDialog = task.reloadDialog;
                if (reloadDialog != null) {
                    task.reloadDialog = null;
                    reloadDialog.dismiss();
                }
                // The address goes to the task's onFailure consumer; this dialog is not dismissed
                // here.
                task.onFailure.accept(address);
            }
            return;
        }
    }

    public interface Listener {

    }
}
