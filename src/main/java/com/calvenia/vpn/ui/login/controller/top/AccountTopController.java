/*
 * Drives the account-and-password-only variant of the top login form, with no phone-code mode.
 * Using views inherited from BaseTopController, it dispatches throttled clicks by view id to the
 * password eye icon, the register and forgot-password links and the login button.
 * updateSubmitEnabled keeps the login button enabled only while both fields are non-blank. Login
 * checks the account and password locally before submitting a LoginCallable on the verify
 * repository's task manager, with loading shown and results delivered on the main thread.
 */
package com.calvenia.vpn.ui.login.controller.top;

import app.ToastErrorConsumer;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.ClickAndStringHelpers;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.LoginCallable;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginActivityCallback;
import com.calvenia.vpn.util.ValidUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 只输入账户密码登录
 */
public class AccountTopController extends BaseTopController implements ThrottleClickListener {

    public AccountTopController(LoginActivity root, LoginActivity activity, ConfigBean configBean, InfoBean infoBean) {
        super(root, activity, configBean, infoBean);
    }

    @Override
    public final void onClick(View v) {
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // Only four ids have a branch here; a click from any other view matches none and does
        // nothing.
        int id = v.getId();
        if (id == R.id.iv_password_visible) {
            // Toggles the icon's selected state first, then reads it back to choose between
            // showing and masking the password.
            ImageView iv = this.passwordVisibleIcon;
            iv.setSelected(!iv.isSelected());
            if (iv.isSelected()) { // 密码可见
                this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else { // 密码不可见
                this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            Editable text = this.passwordInput.getText();
            // Moves the cursor to the end, e.g. index 8 for an eight-character password, after the
            // transformation changes.
            if (text != null) Selection.setSelection(text, text.length());
        } else if (id == R.id.tv_register) {
            RouterImpl impl = RouterImpl.getInstance();
            // Register is started with loginLauncher; forgot-password below passes null.
            ActivityResultLauncher launcher = this.loginActivity.loginLauncher;
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            impl.launchIntent(ActivityUtils.getTopActivity(), intent, launcher);
        } else if (id == R.id.tv_forget_password) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ForgetPasswordActivity.class);
            impl.launchIntent(ActivityUtils.getTopActivity(), intent, null);
        } else if (id == R.id.btn_login) {
            // Spaces are removed anywhere, so an account of only spaces becomes empty and is
            // rejected with the account prompt.
            String account = this.accountInput.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(account)) {
                CentralHub.getInstance(IToast.class)
                                    .showShortResource(R.string.app_login_account_prompt);
                return;
            }
            String password = CommonUtils.getTrimmedText(this.passwordInput);
            // A password failing ValidUtil.isValidPassword stops here with a toast, so no request
            // is sent.
            if (!ValidUtil.isValidPassword(password)) {
                CentralHub.getInstance(IToast.class)
                                    .showShortResource(R.string.app_register_password_prompt);
                return;
            }
            VerifyRepository repository = VerifyRepository.getInstance();
            // This is the same request as the account mode of AccountPhoneCodeTopController. It is
            // disposed on ON_DESTROY of the login activity's lifecycle.
            Single single = CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, account, password, 4)))
                    .observeOn(AndroidSchedulers.mainThread());
            CommonUtils.autoDisposeOn(this.loginActivity.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                    .subscribe(new LoginActivityCallback(this.loginActivity, 9), new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12));
        }
    }

    /**
     * Recomputes from scratch on each call, so it is safe to run after any edit; e.g. an account
     * with an empty password leaves the button disabled.
     */
    public final void updateSubmitEnabled() {
        final boolean ena = !CommonUtils.isBlank(accountInput) &&
                !CommonUtils.isBlank(passwordInput);
        this.loginButton.setEnabled(ena);
    }
}
