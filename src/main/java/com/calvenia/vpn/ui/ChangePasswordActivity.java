/*
 * Lets the user change the password by sending the old and new password to
 * /api/user/updatePassword. Two text watchers call updateSubmitEnabled after every edit, so the
 * confirm button is enabled only while both fields are non-blank; until the first edit it keeps
 * the state set by the layout. A throttled confirm click trims both inputs, checks only the new
 * password with ValidUtil, and then either shows a prompt toast or sends the request. The request
 * runs behind the loading wrapper, is observed on the main thread and is disposed on ON_DESTROY;
 * success goes to ActivityResultConsumer and errors become a toast.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.UpdatePasswordBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.util.ValidUtil;

import app.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements ThrottleClickListener {
    public static final int NONE = 0;

    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public Button confirmButton;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_change_password;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        oldPasswordInput = findViewById(R.id.et_password_old);
        newPasswordInput = findViewById(R.id.et_password_new);
        confirmButton = findViewById(R.id.btn_confirm);

        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled(ChangePasswordActivity.this);
            }

        });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled(ChangePasswordActivity.this);
            }
        });
        // The click passes through onClick and its throttle before onThrottleClick handles it.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String currentPwd = CommonUtils.getTrimmedText(oldPasswordInput);
            String newPwd = CommonUtils.getTrimmedText(newPasswordInput);

            // An invalid new password stops here with a toast and no request; the old password is
            // only required to be non-blank, through the button state.
            if (!ValidUtil.isValidPassword(newPwd)) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_change_password_password_new_prompt);
                return;
            }

            SelfRepository.getInstance();
            // The trimmed values are sent, so leading or trailing spaces typed in either field
            // never reach the server.
            HashMap map = new HashMap<>();
            map.put("new_password", newPwd);
            map.put("old_password", currentPwd);
            HttpBuilder builder = new HttpBuilder("/api/user/updatePassword");
            builder.params = map;

            CommonUtils.autoDisposeOn(
                            getLifecycle(),
                            Lifecycle.Event.ON_DESTROY,
                            CommonUtils.applyLoading(builder.executeAs(UpdatePasswordBean.class))
                                    .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(
                            new ActivityResultConsumer(this, 1),
                            new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12)
                    );
        }
    }

    /**
     * Both watchers pass the activity in; for example, text in the old field with the new field
     * still empty leaves the button disabled.
     */
    public static void updateSubmitEnabled(@NonNull ChangePasswordActivity activity) {
        activity.confirmButton.setEnabled(
                !CommonUtils.isBlank(activity.oldPasswordInput) &&
                        !CommonUtils.isBlank(activity.newPasswordInput)
        );
    }
}
