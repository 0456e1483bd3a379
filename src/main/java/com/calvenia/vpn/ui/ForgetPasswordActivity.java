/*
 * Password reset screen: the user picks email or phone, requests a verification code for that
 * address, then submits a new password with the code. setupWindow binds the views, attaches one
 * text watcher per input and one shared click handler, and then forces phone mode. The emailMode
 * flag, written only through updateMode, decides which identifier field is shown, which field
 * updateConfirmEnabled checks and which endpoint onThrottleClick calls. Each request is validated
 * locally, delivered on the main thread, scoped to ON_DESTROY and handed to a
 * PasswordResultConsumer tagged by request kind, with errors going to a ToastErrorConsumer.
 */
package com.calvenia.vpn.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordByPhoneBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.util.ValidUtil;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Implements ThrottleClickListener so that clicks on the six clickable views reach onThrottleClick
 * through the throttle helper.
 */
public class ForgetPasswordActivity extends BaseActivity implements ThrottleClickListener {
    public static final int INIT_VALUE;

    public TextView emailTab;
    public View emailSelectLine;
    public TextView phoneTab;
    public View phoneSelectLine;
    public EditText emailInput;
    public EditText phoneInput;
    public EditText codeInput;
    public EditText passwordInput;
    public CountdownTextView codeCountdown;
    public TextView loginLink;
    public Button confirmButton;
    public TextView serviceLink;

    /**
     * True while the email form is shown. False, the field default, means phone mode.
     */
    public boolean emailMode;

    static {
        INIT_VALUE = 0;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_forget_password;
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
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        emailTab = findViewById(R.id.tv_email);
        emailSelectLine = findViewById(R.id.vw_email_select);
        phoneTab = findViewById(R.id.tv_phone);
        phoneSelectLine = findViewById(R.id.vw_phone_select);

        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        passwordInput = findViewById(R.id.et_password);

        codeCountdown = findViewById(R.id.ctv_code);
        loginLink = findViewById(R.id.tv_login);
        confirmButton = findViewById(R.id.btn_confirm);
        serviceLink = findViewById(R.id.tv_service);

        // Deferred to the first global layout, when phoneTab has a measured width; see
        // ForgetPasswordTabWidthListener.
        phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(new ForgetPasswordTabWidthListener(this));

        // Each input gets its own watcher, and every edit re-evaluates the confirm button through
        // updateConfirmEnabled.
        emailInput.addTextChangedListener(new ForgetPasswordEmailWatcher(this));

        phoneInput.addTextChangedListener(new ForgetPasswordPhoneWatcher(this));

        codeInput.addTextChangedListener(new ForgetPasswordCodeWatcher(this));

        passwordInput.addTextChangedListener(new ForgetPasswordNewPasswordWatcher(this));

        // All six views share this activity as their listener, and onThrottleClick tells them
        // apart by view id.
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        codeCountdown.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        serviceLink.setOnClickListener(this);

        // isForce is needed here: emailMode starts false, so updateMode(false, false) would return
        // early and leave the tabs, inputs and button state unset.
        updateMode(false, true);
    }

    /**
     * Switches between the email form (value true) and the phone form (false). The selected tab
     * gets 22dip black text and the other 18dip third-text color, and the matching underline and
     * input become visible while the others are set to GONE. Returns early when the mode is
     * unchanged unless isForce is set. Ends with updateConfirmEnabled, because which identifier
     * field is required changes with the mode.
     */
    public final void updateMode(boolean value, boolean isForce) {
        if (emailMode == value && !isForce) {
            return;
        }
        emailMode = value;
        if (emailMode) {
            emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            emailTab.setTextColor(Color.BLACK);
            emailSelectLine.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);
            phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            phoneTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            phoneSelectLine.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
        } else {
            emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            emailTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            emailSelectLine.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            phoneTab.setTextColor(Color.BLACK);
            phoneSelectLine.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.VISIBLE);
        }
        updateConfirmEnabled();
    }

    /**
     * Enables confirm only when the visible identifier field, the code and the new password are
     * all non-blank per CommonUtils.isBlank; text left in the hidden field is ignored. Format
     * checks happen later, on click.
     */
    public final void updateConfirmEnabled() {
        if (emailMode) {
            confirmButton.setEnabled(!CommonUtils.isBlank(emailInput)
                    && !CommonUtils.isBlank(codeInput)
                    && !CommonUtils.isBlank(passwordInput));
        } else {
            confirmButton.setEnabled(!CommonUtils.isBlank(phoneInput)
                    && !CommonUtils.isBlank(codeInput)
                    && !CommonUtils.isBlank(passwordInput));
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are not handled here; the per-view handling lives in onThrottleClick.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, view);
    }

    @Override
    public void onThrottleClick(View view) {
        // Dispatches by view id, and ids not listed fall through with no effect.
        int id = view.getId();
        if (id == R.id.tv_email) {
            updateMode(true, false);
        } else if (id == R.id.tv_phone) {
            updateMode(false, false);
        } else if (id == R.id.ctv_code) {
            // Code request: validates the identifier for the current mode, then asks
            // CommonRepository to send a code to it.
            if (emailMode) {
                String email = CommonUtils.getTrimmedText(emailInput);
                Pattern pattern = ValidUtil.PASSWORD_PATTERN;
                // The email must be word-character parts optionally joined by -, + or ., then @,
                // then a domain containing at least one dot. On a mismatch a toast is shown and no
                // request is sent.
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_email);
                    return;
                }
                // observeOn delivers the result on the main thread so the consumer can touch
                // views. The request is first wrapped by CommonUtils.applyLoading.
                Single single = CommonUtils.applyLoading(CommonRepository.getInstance().requestEmailCode(email))
                        .observeOn(AndroidSchedulers.mainThread());
                // Scopes the subscription to this activity's lifecycle up to ON_DESTROY.
                SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, single);
                // The tag tells the shared consumer class which request finished: 0 email code, 1
                // phone code, 2 email reset, 3 phone reset.
                PasswordResultConsumer consumer = new PasswordResultConsumer(ForgetPasswordActivity.this, 0);
                IToast toast = CentralHub.getInstance(IToast.class);
                // Fails before subscribing if no toast service is registered.
                Objects.requireNonNull(toast);
                proxy.subscribe(consumer, new ToastErrorConsumer(toast, 12));
            } else {
                // Spaces are stripped before validation, so 123 4567 8901 becomes 12345678901.
                // That passes ^[1]\d{10}$, which requires a leading 1 followed by exactly ten
                // digits, eleven in total.
                String phone = phoneInput.getText().toString().replace(" ", "");
                Pattern pattern = ValidUtil.PASSWORD_PATTERN;
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
                    return;
                }
                Single single = CommonUtils.applyLoading(CommonRepository.getInstance().requestPhoneCode(phone))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, single);
                PasswordResultConsumer consumer = new PasswordResultConsumer(ForgetPasswordActivity.this, 1);
                IToast toast = CentralHub.getInstance(IToast.class);
                Objects.requireNonNull(toast);
                proxy.subscribe(consumer, new ToastErrorConsumer(toast, 12));
            }
        } else if (id == R.id.tv_login) {
            // Finishing closes this screen, so whatever started it shows again.
            finish();
        } else if (id == R.id.btn_confirm) {
            // Reset re-validates the identifier even though the button is enabled, because
            // enabling only checks for non-blank text.
            if (emailMode) {
                String email = CommonUtils.getTrimmedText(emailInput);
                Pattern pattern = ValidUtil.PASSWORD_PATTERN;
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_email);
                    return;
                }
                String code = CommonUtils.getTrimmedText(codeInput);
                String password = CommonUtils.getTrimmedText(passwordInput);
                // The new password must pass ValidUtil.isValidPassword. The code gets no check
                // here beyond the non-blank test that enabled the button.
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_password_prompt);
                    return;
                }
                VerifyRepository.getInstance();
                // The request body holds email and password, plus verify_code only when the
                // trimmed code is non-null.
                HashMap params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                if (code != null) {
                    params.put("verify_code", code);
                }
                HttpBuilder builder = new HttpBuilder("/api/user/passport/findPassword");
                builder.params = params;
                // executeOptionalAs parses the reply as FindPasswordBean. The same loading,
                // main-thread and lifecycle steps as the code request follow.
                Single single = CommonUtils.applyLoading(builder.executeOptionalAs(FindPasswordBean.class))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, single);
                PasswordResultConsumer consumer = new PasswordResultConsumer(ForgetPasswordActivity.this, 2);
                IToast toast = CentralHub.getInstance(IToast.class);
                Objects.requireNonNull(toast);
                proxy.subscribe(consumer, new ToastErrorConsumer(toast, 12));
            } else {
                // Uses the same space stripping and phone pattern as the code request, so both
                // requests normalize the number identically.
                String phone = phoneInput.getText().toString().replace(" ", "");
                Pattern pattern = ValidUtil.PASSWORD_PATTERN;
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
                    return;
                }
                String code = CommonUtils.getTrimmedText(codeInput);
                String password = CommonUtils.getTrimmedText(passwordInput);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_password_prompt);
                    return;
                }
                VerifyRepository.getInstance();
                HashMap params = new HashMap<>();
                params.put("phone", phone);
                params.put("password", password);
                if (code != null) {
                    params.put("verify_code", code);
                }
                // The phone variant posts phone instead of email to findPasswordByPhone, parses
                // FindPasswordByPhoneBean and uses tag 3.
                HttpBuilder builder = new HttpBuilder("/api/user/passport/findPasswordByPhone");
                builder.params = params;
                Single single = CommonUtils.applyLoading(builder.executeOptionalAs(FindPasswordByPhoneBean.class))
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = CommonUtils.autoDisposeOn(getLifecycle(),
                        Lifecycle.Event.ON_DESTROY, single);
                PasswordResultConsumer consumer = new PasswordResultConsumer(ForgetPasswordActivity.this, 3);
                IToast toast = CentralHub.getInstance(IToast.class);
                Objects.requireNonNull(toast);
                proxy.subscribe(consumer, new ToastErrorConsumer(toast, 12));
            }
        } else if (id == R.id.tv_service) {
            // Opens the service page through the router singleton.
            RouterImpl.getInstance().openServicePage();
        }
    }

}
