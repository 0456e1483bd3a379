/*
 * Drives the top login form that switches between account-and-password sign-in and
 * phone-and-SMS-code sign-in, using view fields inherited from BaseTopController. Throttled clicks
 * are dispatched by view id: the two tab labels call updateLoginMode, the eye icon toggles
 * password masking, the code button requests an SMS code, two links open register and
 * forgot-password screens, and the login button validates input before submitting a LoginCallable.
 * phoneCodeMode is the shared state: updateLoginMode sets it and swaps the visible widgets, and
 * updateSubmitEnabled reads it to pick which pair of fields must be non-blank. Requests show
 * loading, deliver on the main thread and are disposed on ON_DESTROY.
 */
package com.calvenia.vpn.ui.login.controller.top;

import app.ToastErrorConsumer;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.ClickAndStringHelpers;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.LoginCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.init.tasks.DispatchAdapter;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginActivityCallback;
import com.calvenia.vpn.util.ValidUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 账户密码登录与手机验证码登录切换
 */
public class AccountPhoneCodeTopController extends BaseTopController implements ThrottleClickListener  {
    // true: 手机验证码登录, false: 账户密码登录
    public boolean phoneCodeMode;

    /**
     * Passes everything to BaseTopController; no state of this class is set here.
     */
    public AccountPhoneCodeTopController(LoginActivity root, LoginActivity activity, ConfigBean configBean, InfoBean infoBean) {
        super(root, activity, configBean, infoBean);
    }

    @Override
    public final void onClick(View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        // Tab taps pass initial=false, so tapping the tab that is already selected changes
        // nothing.
        if (id == R.id.tv_account) {
            updateLoginMode(false, false);
        } else if (id == R.id.tv_phone_code) {
            updateLoginMode(true, false);
        } else if (id == R.id.iv_password_visible) {
            // The eye icon's selected state is the only record of whether the password is shown:
            // it is flipped first, then read back to choose the transformation.
            ImageView iv = this.passwordVisibleIcon;
            iv.setSelected(!iv.isSelected());
            if (iv.isSelected()) { // 密码可见
                this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else { // 密码不可见
                this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            Editable text = this.passwordInput.getText();
            // Places the cursor after the last character, e.g. at 6 for a six-character password,
            // so typing continues at the end after the switch.
            if (text != null) Selection.setSelection(text, text.length());
        } else if (id == R.id.ctv_code) {
            // Spaces are stripped before checking, so "123 4567 8901" is tested as 12345678901,
            // which the pattern accepts: a 1 followed by exactly ten digits. Anything else gets a
            // toast and no request.
            String phone = this.phoneInput.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
                return;
            }
            Single single = CommonUtils.applyLoading(CommonRepository.getInstance().requestPhoneCode(phone))
                    .observeOn(AndroidSchedulers.mainThread());
            // This branch builds the AutoDispose scope directly and uses the activity field rather
            // than loginActivity; disposal still happens on ON_DESTROY.
            SingleSubscribeProxy as = AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)
            ).apply(single);
            // On success DispatchAdapter receives this controller together with the value 3;
            // failures go to the toast consumer.
            as.subscribe(new DispatchAdapter(this, 3), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        } else if (id == R.id.tv_register) {
            RouterImpl impl = RouterImpl.getInstance();
            // Registration is launched with the activity's loginLauncher, whereas forgot-password
            // below passes null as the launcher.
            ActivityResultLauncher launcher = this.loginActivity.loginLauncher;
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            impl.launchIntent(ActivityUtils.getTopActivity(), intent, launcher);
        } else if (id == R.id.tv_forget_password) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ForgetPasswordActivity.class);
            impl.launchIntent(ActivityUtils.getTopActivity(), intent, null);
        } else if (id == R.id.btn_login) {
            // Validation is repeated here because updateSubmitEnabled only needs non-blank fields:
            // a non-blank but malformed phone number can still reach this point and is rejected
            // with a toast.
            if (this.phoneCodeMode) {
                String phone = this.phoneInput.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
                    return;
                }
                // The code is read through getTrimmedText and sent without any format check.
                String code = CommonUtils.getTrimmedText(this.codeInput);
                VerifyRepository repository = VerifyRepository.getInstance();
                // Phone login passes 2 as the last LoginCallable argument, while account login
                // passes 4; both run on the verify repository's task manager behind a loading
                // indicator.
                Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, phone, code, 2)))
                        .observeOn(AndroidSchedulers.mainThread());
                // Success and error both go to LoginActivityCallback, with 2 and 3, instead of the
                // ToastErrorConsumer used by the other requests.
                CommonUtils.autoDisposeOn(this.loginActivity.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                        .subscribe(new LoginActivityCallback(this.loginActivity, 2), new LoginActivityCallback(this.loginActivity, 3));
            } else {
                // Spaces are removed anywhere in the account, e.g. "a b" becomes "ab"; the
                // password is read through getTrimmedText instead, so it does not get this
                // replace.
                String account = this.accountInput.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(account)) {
                    CentralHub.getInstance(IToast.class)
                            .showShortResource(R.string.app_login_account_prompt);
                    return;
                }
                String password = CommonUtils.getTrimmedText(this.passwordInput);
                // The password must also pass ValidUtil.isValidPassword; on failure the register
                // password prompt is shown and no request is made.
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.getInstance(IToast.class)
                            .showShortResource(R.string.app_register_password_prompt);
                    return;
                }
                VerifyRepository repository = VerifyRepository.getInstance();
                Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, account, password, 4)))
                        .observeOn(AndroidSchedulers.mainThread());
                CommonUtils.autoDisposeOn(this.loginActivity.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                        .subscribe(new LoginActivityCallback(this.loginActivity, 9), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
            }
        }
    }

    /**
     * initial=true forces the widget update even when phoneMode equals the current mode; without
     * it, updateLoginMode(false, ...) on a fresh controller would skip every widget, because
     * phoneCodeMode defaults to false.
     */
    public final void updateLoginMode(boolean phoneMode, boolean initial) {
        if (phoneCodeMode != phoneMode || initial) {
            // 切换登录方式
            phoneCodeMode = phoneMode;
            // The selected tab gets 22sp black text and its select view, while the other tab drops
            // to 18sp in the third-text colour with its select view hidden; inputs for the hidden
            // mode are set GONE.
            if (phoneCodeMode) {
                accountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                accountView.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_third_text));
                accountSelectView.setVisibility(View.GONE);
                accountInput.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);

                phoneCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                phoneCodeView.setTextColor(Color.BLACK);
                phoneCodeSelectView.setVisibility(View.VISIBLE);
                phoneInput.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
            } else {
                accountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                accountView.setTextColor(Color.BLACK);
                accountSelectView.setVisibility(View.VISIBLE);
                accountInput.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);

                phoneCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                phoneCodeView.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_third_text));
                phoneCodeSelectView.setVisibility(View.GONE);
                phoneInput.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
            }

            // Recomputed after every switch because the required fields change, e.g. filled
            // account and password but an empty phone field disable the button on switching to
            // phone mode.
            updateSubmitEnabled();
        }
    }

    /**
     * Only the active mode's two fields are checked with CommonUtils.isBlank; text left in the
     * hidden mode's fields never enables the button.
     */
    public final void updateSubmitEnabled() {
        if (phoneCodeMode) { // 手机号登录
            final boolean ena = !CommonUtils.isBlank(phoneInput) &&
                    !CommonUtils.isBlank(codeInput);
            this.loginButton.setEnabled(ena);
        } else { // 用户名密码登录
            final boolean ena = !CommonUtils.isBlank(accountInput) &&
                    !CommonUtils.isBlank(passwordInput);
            this.loginButton.setEnabled(ena);
        }
    }
}
