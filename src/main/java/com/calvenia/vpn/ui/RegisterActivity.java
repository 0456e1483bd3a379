/*
 * Shows a registration form with an email tab and a phone tab that share one code, password and
 * invite code field. setupWindow reads the API config once to decide which tabs appear and whether
 * a verification code or invite code is required, then selects a tab through switchTab. The text
 * watchers call refreshRegisterButton after each edit, so the register button is enabled only
 * while the selected tab's required fields hold text. Clicks reach onThrottleClick, which checks
 * the input locally and then either requests a code or submits a RegisterFlow, with each
 * subscription tied to ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RegisterFlow;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.util.ClipboardUtil;
import com.calvenia.vpn.util.ValidUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class RegisterActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * True while the email tab is active; refreshRegisterButton and onThrottleClick read it to
     * choose the email or phone fields. It starts false, which is why setup calls switchTab with
     * force set.
     */
    public boolean emailTabSelected;
    /**
     * Set once in setupWindow from the config; when the config is null all three required flags
     * stay false, so the code and invite code become optional.
     */
    public boolean emailCodeRequired;
    public boolean phoneCodeRequired;
    /**
     * Also picks the invite field hint, required or optional, in setupWindow.
     */
    public boolean inviteCodeRequired;
    /**
     * Guards the clipboard read so that it happens on the first focus gain only.
     */
    public boolean clipboardPasted = false;
    public TextView emailTab;
    public View emailSelector;
    public TextView phoneTab;
    public View phoneSelector;
    public EditText emailInput;
    public EditText phoneInput;
    /**
     * Holds the code input and its countdown; it is shown only when the selected tab needs a code.
     */
    public ConstraintLayout codeGroup;
    /**
     * One code field serves both tabs, so text typed on one tab still counts after switching.
     */
    public EditText codeInput;
    public CountdownTextView codeCountdown;
    public EditText passwordInput;
    public EditText inviteCodeInput;
    public TextView loginLink;
    public Button registerButton;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_register;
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
        emailSelector = findViewById(R.id.vw_email_select);
        phoneTab = findViewById(R.id.tv_phone);
        phoneSelector = findViewById(R.id.vw_phone_select);
        emailInput = findViewById(R.id.et_email);
        phoneInput = findViewById(R.id.et_phone);
        codeGroup = findViewById(R.id.cl_code);
        codeInput = findViewById(R.id.et_code);
        codeCountdown = findViewById(R.id.ctv_code);
        passwordInput = findViewById(R.id.et_password);
        inviteCodeInput = findViewById(R.id.et_invite_code);
        loginLink = findViewById(R.id.tv_login);
        registerButton = findViewById(R.id.btn_register);

        // Read once here for the flags and the tab layout; the email domain filter reads the
        // config again at submit time.
        ConfigBean config = CommonUtils.getApiConfig().config;
        emailCodeRequired = config != null && config.isIs_email_verify();
        phoneCodeRequired = config != null && config.isIs_phone_verify();
        inviteCodeRequired = config != null && config.isIs_invite_force();
        inviteCodeInput.setHint(inviteCodeRequired ? R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);

        // Each watcher only calls refreshRegisterButton, so every edit re-evaluates the button.
        emailInput.addTextChangedListener(new RegisterEmailWatcher(this));
        phoneInput.addTextChangedListener(new RegisterPhoneWatcher(this));
        codeInput.addTextChangedListener(new RegisterCodeWatcher(this));
        passwordInput.addTextChangedListener(new RegisterPasswordWatcher(this));
        inviteCodeInput.addTextChangedListener(new RegisterInviteCodeWatcher(this));
        // All five clickable views share this activity as listener; onThrottleClick tells them
        // apart by view id.
        emailTab.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        codeCountdown.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // With no config, both tabs appear and phone is selected, the same layout as when both
        // register modes are enabled.
        if (config == null) {
            phoneTab.setVisibility(View.VISIBLE);
            emailTab.setVisibility(View.VISIBLE);
            // The listener widens the email tab once the phone tab has been measured.
            phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(new RegisterNoConfigTabWidthListener(this));
            // Aligns the phone tab's baseline with the email tab so the two sit on one row,
            // dropping its bottom constraint and margin.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.baselineToBaseline = R.id.tv_email;
            layoutParams.bottomMargin = 0;
            phoneTab.setLayoutParams(layoutParams);
            // force is needed because emailTabSelected already defaults to false, so without it
            // switchTab would return before styling any view.
            switchTab(false, true);
            // Returns early because the branches below dereference config.
            return;
        }

        if (config.isIs_phone_register()) {
            if (config.isIs_email_register()) {
                phoneTab.setVisibility(View.VISIBLE);
                emailTab.setVisibility(View.VISIBLE);
                phoneTab.getViewTreeObserver().addOnGlobalLayoutListener(new RegisterBothTabsWidthListener(this));
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
                layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.baselineToBaseline = R.id.tv_email;
                layoutParams.bottomMargin = 0;
                phoneTab.setLayoutParams(layoutParams);
            } else {
                // Phone only: the email tab is removed and the phone tab is anchored 106dp above
                // gl_anchor instead of sitting beside the email tab.
                phoneTab.setVisibility(View.VISIBLE);
                emailTab.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneTab.getLayoutParams();
                layoutParams.bottomToTop = R.id.gl_anchor;
                layoutParams.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomMargin = SizeUtils.dp2px(106.0f);
                phoneTab.setLayoutParams(layoutParams);
            }
            switchTab(false, true);
        } else {
            // Email only: the phone tab is hidden and the email tab is selected.
            phoneTab.setVisibility(View.GONE);
            emailTab.setVisibility(View.VISIBLE);
            ViewUtils.setTextSizeSp(emailTab, 28.0f);
            switchTab(true, true);
        }
    }

    /**
     * Returns early when the requested tab is already selected unless force is set. Otherwise it
     * styles the active tab at 22dp in black and the other at 18dp in the third text color, swaps
     * the visible input, shows the code group according to that tab's flag and refreshes the
     * button, because the required fields have changed.
     */
    public final void switchTab(boolean emailTab, boolean force) {
        if (emailTabSelected == emailTab && !force) {
            return;
        }
        emailTabSelected = emailTab;

        if (emailTab) {
            this.emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
            this.emailTab.setTextColor(Color.BLACK);
            emailSelector.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);
            phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            phoneTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            phoneSelector.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            codeGroup.setVisibility(emailCodeRequired ? View.VISIBLE : View.GONE);
        } else {
            this.emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            this.emailTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_third_text));
            emailSelector.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
            phoneTab.setTextColor(Color.BLACK);
            phoneSelector.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.VISIBLE);
            codeGroup.setVisibility(phoneCodeRequired ? View.VISIBLE : View.GONE);
        }
        refreshRegisterButton();
    }

    /**
     * Enables the button only when the active tab's address or number and the password are
     * non-blank, plus the code when that tab requires one and the invite code when it is forced.
     * Example: phone tab, phoneCodeRequired false, invite optional; a filled phone and password
     * enable it even with an empty code field.
     */
    public final void refreshRegisterButton() {
        if (emailTabSelected) {
            registerButton.setEnabled(!CommonUtils.isBlank(emailInput) && (!emailCodeRequired || !CommonUtils.isBlank(codeInput)) && !CommonUtils.isBlank(passwordInput) && (!inviteCodeRequired || !CommonUtils.isBlank(inviteCodeInput)));
        } else {
            registerButton.setEnabled(!CommonUtils.isBlank(phoneInput) && (!phoneCodeRequired || !CommonUtils.isBlank(codeInput)) && !CommonUtils.isBlank(passwordInput) && (!inviteCodeRequired || !CommonUtils.isBlank(inviteCodeInput)));
        }
    }

    @Override
    public void onClick(View v) {
        // No click is handled here; each one goes to the throttle helper together with this
        // activity, and the per-id handling is in onThrottleClick, the ThrottleClickListener
        // callback.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        // Dispatches on the clicked view id; a tap on the tab that is already selected is ignored
        // by switchTab.
        final int id = v.getId();
        if (id == R.id.tv_email) {
            switchTab(true, false);
        } else if (id == R.id.tv_phone) {
            switchTab(false, false);
        } else if (id == R.id.ctv_code) {
            // The countdown view requests a code for the active tab, after a local pattern check,
            // so input that fails the pattern sends no request.
            if (emailTabSelected) {
                String email = CommonUtils.getTrimmedText(emailInput);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_email);
                    return;
                }
                // Loading is applied to the request, results arrive on the main thread so the
                // handler can touch views, and the subscription is tied to ON_DESTROY. The
                // handler's int differs per request: 0 here, 1 for a phone code, 3 and 2 for the
                // two registrations.
                CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        CommonUtils.applyLoading(CommonRepository.getInstance().requestEmailCode(email))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterResultHandler(this, 0),
                                new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
            } else {
                // Spaces are removed before matching, so 123 4567 8901 becomes 12345678901.
                String phone = phoneInput.getText().toString().replace(" ", "");
                // The number must be exactly 11 digits starting with 1; 12345678901 passes,
                // 1234567890 fails.
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
                    return;
                }
                CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        CommonUtils.applyLoading(CommonRepository.getInstance().requestPhoneCode(phone))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterResultHandler(this, 1),
                                new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
            }
        } else if (id == R.id.tv_login) {
            // The login link just closes this screen.
            finish();
        } else if (id == R.id.btn_register) {
            // Registration repeats the tab's format check and then checks the password, so a form
            // that the button allows can still be rejected here.
            if (emailTabSelected) {
                String email = CommonUtils.getTrimmedText(emailInput);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_email);
                    return;
                }
                // The code stays null when the email tab needs none, even if the shared field has
                // text.
                String code = emailCodeRequired ? CommonUtils.getTrimmedText(codeInput) : null;
                String password = CommonUtils.getTrimmedText(passwordInput);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_password_prompt);
                    return;
                }
                // The invite code is always read and passed, whether or not the config forces it.
                String inviteCode = CommonUtils.getTrimmedText(inviteCodeInput);

                // With no config, or a mode other than the two below, no domain check is made.
                ConfigBean config = CommonUtils.getApiConfig().config;
                if (config != null) {
                    switch (config.getMail_filter_mode()) {
                        case ConfigBean.MODE_WHITELIST:
                            // Only domains on the list may register
                            String authorityPortion = email.split("@", 2)[1];
                            boolean allowed = false;
                            for (String filter : config.getMail_filter_list()) {
                                if (filter.equalsIgnoreCase(authorityPortion)) {
                                    allowed = true;
                                    break;
                                }
                            }
                            if (!allowed) {
                                CentralHub.getInstance(IToast.class).showLong(
                                        I18nUtil.format(getString(R.string.app_register_invalid_email_filter),
                                                authorityPortion));
                                return;
                            }
                            break;
                        case ConfigBean.MODE_BLACKLIST:
                            // Domains on the list are rejected
                            String dumpedAuthorityPortion = email.split("@", 2)[1];
                            // The first matching entry rejects the address, with the same message
                            // as the whitelist case.
                            for (String filter : config.getMail_filter_list()) {
                                if (filter.equalsIgnoreCase(dumpedAuthorityPortion)) {
                                    CentralHub.getInstance(IToast.class).showLong(
                                            I18nUtil.format(getString(R.string.app_register_invalid_email_filter),
                                                    dumpedAuthorityPortion));
                                    return;
                                }
                            }
                            break;
                    }
                }

                // RegisterFlow gets the email, password, code, invite code and 1; it runs through
                // the repository's task manager with loading applied, and its result goes to the
                // handler built with 3.
                VerifyRepository repository = VerifyRepository.getInstance();
                CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        CommonUtils.applyLoadingOn(repository.taskManager.submit(
                                new RegisterFlow(repository, email, password, code, inviteCode, 1)))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterResultHandler(this, 3),
                                new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
            } else {
                // The phone path has no domain filter; otherwise it mirrors the email path,
                // passing 0 to RegisterFlow and 2 to the handler.
                String phone = phoneInput.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
                    return;
                }
                String code = phoneCodeRequired ? CommonUtils.getTrimmedText(codeInput) : null;
                String password = CommonUtils.getTrimmedText(passwordInput);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_register_password_prompt);
                    return;
                }
                String inviteCode = CommonUtils.getTrimmedText(inviteCodeInput);

                VerifyRepository repository = VerifyRepository.getInstance();
                CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        CommonUtils.applyLoadingOn(repository.taskManager.submit(
                                new RegisterFlow(repository, phone, password, code, inviteCode, 0)))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RegisterResultHandler(this, 2),
                                new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fill the invite code from the clipboard once, on first focus
        if (hasFocus && !clipboardPasted) {
            // Set before reading, so a null read still stops later attempts.
            clipboardPasted = true;
            String inviteCode = ClipboardUtil.readInviteCode();
            if (inviteCode != null) {
                // setText fires RegisterInviteCodeWatcher, so the button state updates with the
                // pasted code.
                inviteCodeInput.setText(inviteCode);
            }
        }
    }
}
