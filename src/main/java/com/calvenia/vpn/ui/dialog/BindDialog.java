/*
 * Collects an invite code and posts it to the invite bind endpoint. setupWindow binds the views
 * and keeps the bind button enabled only while the code field is not blank. A throttled click
 * handler either dismisses the dialog or sends the request. The request runs inside a loading
 * wrapper and is tied to the bind button's lifetime. Success is delivered to a
 * DialogActionListener, and errors are shown as a toast.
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
import androidx.annotation.Nullable;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.BindBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.ViewScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.HashMap;

public class BindDialog extends BaseDialog implements ThrottleClickListener {

    public static final int initialValue = 0x00;

    public ImageView closeView;

    public EditText codeInput;

    public Button bindButton;

    public BindDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_bind;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        closeView = findViewById(R.id.iv_close);
        codeInput = findViewById(R.id.et_code);
        bindButton = findViewById(R.id.btn_bind);

        KeyboardUtils.bindFocusHideKeyboard(codeInput);
        {
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-evaluated after every edit, using the same blank check that sets the
                    // initial state below.
                    bindButton.setEnabled(!CommonUtils.isBlank(codeInput));
                }
            });
        }

        closeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // Sets the starting state before any edit, so the button is disabled while the field
        // starts empty.
        bindButton.setEnabled(!CommonUtils.isBlank(codeInput));
    }

    @Override
    public final void onClick(View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View view) {
        if (view.getId() == R.id.iv_close) {
            // Closing dismisses the dialog without sending anything.
            dismiss();
        } else if (view.getId() == R.id.btn_bind) {
            // The code is trimmed and sent as the single invite_code parameter.
            String code = CommonUtils.getTrimmedText(codeInput);

            SelfRepository repository = SelfRepository.getInstance();
            HashMap params = new HashMap<>();
            params.put("invite_code", code);
            HttpBuilder builder = new HttpBuilder("/api/user/invite/bind");
            builder.params = params;
            // The response is parsed as a BindBean and delivered on the main thread.
            Single request = builder.executeOptionalAs(BindBean.class).observeOn(AndroidSchedulers.mainThread());
            // The result then passes through a DataCenterRxHandler built with the repository and
            // 22 before the later steps run.
            SingleFlatMap bindResult = new SingleFlatMap<>(request, new DataCenterRxHandler(repository, 22));
            // The loading transformer wraps the whole request, and results are moved back to the
            // main thread after it.
            Single loading = new LoadingSingleTransformer<>().apply(bindResult).observeOn(AndroidSchedulers.mainThread());
            // AutoDispose ends the subscription when bindButton detaches from its window, so a
            // closed dialog receives no callback.
            SingleSubscribeProxy<Object> proxy = AutoDispose.autoDisposable(ViewScopeProvider.from(bindButton)).apply(loading);
            IToast toast = CentralHub.getInstance(IToast.class);
            // Success goes to a DialogActionListener built with this dialog and 4, and any error
            // goes to the toast service's showError.
            proxy.subscribe(new DialogActionListener(this, 4), toast::showError);
        }
    }
}
