/*
 * Lets the user set an account password: a TextWatcher toggles the confirm button depending on
 * whether the field is blank, and a throttled confirm click validates the text before sending it
 * as the "password" param to the /api/user/setPassword request. The response goes through
 * DataCenterRxHandler and LoadingSingleTransformer, is observed on the main thread and disposed at
 * ON_DESTROY. Success goes to ActivityResultConsumer and errors to a toast.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.SetPasswordBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.util.ValidUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import app.ToastErrorConsumer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.HashMap;

// 密码输入
public class SetPasswordActivity extends BaseActivity implements ThrottleClickListener {
    public EditText etPassword;
    public Button btnConfirm;

    public static final int REQUEST_CODE = 0;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_set_password;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        // UI 初始化
        etPassword = findViewById(R.id.et_password);
        btnConfirm = findViewById(R.id.btn_confirm);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnConfirm.setEnabled(!CommonUtils.isBlank(etPassword)); // 输入为空时置灰确认按钮
            }
        });
        btnConfirm.setOnClickListener(this);
    }

    // region 设置密码流
    @Override
    public void onClick(View v) {
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            // The value returned here is both validated and sent, so what passes ValidUtil is
            // exactly what goes into the request params.
            String trimmedText = CommonUtils.getTrimmedText(etPassword);
            // An invalid password stops here with a hint toast, and no request is built.
            if (!ValidUtil.isValidPassword(trimmedText)) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_password_prompt);
                return;
            }
            SelfRepository repository = SelfRepository.getInstance();
            HashMap params = new HashMap<>();
            params.put("password", trimmedText);
            HttpBuilder builder = new HttpBuilder("/api/user/setPassword");
            builder.params = params;
            // executeOptionalAs maps the body to SetPasswordBean, and the flatMap then hands it to
            // DataCenterRxHandler with code 20 before the loading transformer wraps the whole
            // chain.
            Single response = builder.executeOptionalAs(SetPasswordBean.class).observeOn(AndroidSchedulers.mainThread());
            SingleFlatMap flatMap = new SingleFlatMap<>(response, new DataCenterRxHandler(repository, 20));
            Single loading = new LoadingSingleTransformer<>().apply(flatMap).observeOn(AndroidSchedulers.mainThread());
            // Tied to ON_DESTROY, so a response that arrives after the screen is destroyed does
            // not reach ActivityResultConsumer.
            SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, loading);
            proxy.subscribe(new ActivityResultConsumer(SetPasswordActivity.this, 4), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        }
    }
    // endregion

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }
}
