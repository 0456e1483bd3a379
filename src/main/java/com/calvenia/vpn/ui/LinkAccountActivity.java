/*
 * Lets a user link an account name and password. Two text watchers keep the link button enabled
 * only while both fields hold non-blank text, and a tap validates both values before any request
 * is made. A valid pair is posted to the bind-account endpoint, the response is flat-mapped
 * through a RulesFileLoader built from the username, and a loading transformer wraps the whole
 * chain. Success goes to an ActivityResultConsumer and failure to the toast service's error
 * display, and the subscription ends at ON_DESTROY.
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
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.BindAccountBean;
import com.calvenia.datacenter.repository.RulesFileLoader;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.util.ValidUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.HashMap;
import java.util.regex.Pattern;

public class LinkAccountActivity extends BaseActivity implements ThrottleClickListener {

    public EditText usernameInput;
    public EditText passwordInput;
    public Button linkButton;

    /**
     * Static so both anonymous watchers can call it. The button is enabled only when neither field
     * is blank by CommonUtils.isBlank, so a filled username with an empty password leaves it
     * disabled.
     */
    public static void updateLinkButton(LinkAccountActivity activity) {
        activity.linkButton.setEnabled(!CommonUtils.isBlank(activity.usernameInput) && !CommonUtils.isBlank(activity.passwordInput));
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_link_account;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        linkButton = findViewById(R.id.btn_link);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateLinkButton(LinkAccountActivity.this);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                updateLinkButton(LinkAccountActivity.this);
            }
        });

        // The activity itself is the listener, so taps arrive in onThrottleClick, which acts only
        // on the link button's id.
        linkButton.setOnClickListener(this);
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.btn_link) {
            // Every space is stripped, not just those at the ends, so " my name " is checked and
            // sent as "myname".
            String username = usernameInput.getText().toString().replace(" ", "");

            Pattern accountPattern = ValidUtil.accountPattern;
            // A missing pattern counts as a failed match, so the user sees the wrong-account toast
            // and no request is sent.
            if (username == null || accountPattern == null || !accountPattern.matcher(username).matches()) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_wrong_account);
                return;
            }

            // The password is only trimmed, unlike the username, and must pass
            // ValidUtil.isValidPassword before the request is built.
            String password = CommonUtils.getTrimmedText(passwordInput);

            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_password_prompt);
                return;
            }

            SelfRepository repository = SelfRepository.getInstance();
            HashMap params = new HashMap<>();
            params.put("account", username);
            params.put("password", password);
            HttpBuilder builder = new HttpBuilder("/api/user/bindAccount");
            builder.params = params;
            // Switching to the main thread here means the RulesFileLoader step that follows runs
            // on the main thread.
            Single response = builder.executeAs(BindAccountBean.class).observeOn(AndroidSchedulers.mainThread());
            SingleFlatMap bound = new SingleFlatMap<>(response, new RulesFileLoader(username, 0));
            // The loading transformer wraps both the request and the loader step, and the second
            // observeOn delivers the final result on the main thread.
            Single loading = new LoadingSingleTransformer<>().apply(bound).observeOn(AndroidSchedulers.mainThread());
            // Disposing at ON_DESTROY stops results from reaching this activity after it is gone.
            SingleSubscribeProxy<?> proxy = (SingleSubscribeProxy<?>) CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, loading);
            proxy.subscribe(
                    new ActivityResultConsumer(this, 2),
                    CentralHub.getInstance(IToast.class)::showError
            );
        }
    }
}
