/*
 * Drives login by phone number plus verification code. Watchers call refreshLoginButton as the
 * user types, and onThrottleClick dispatches by view id to the code countdown, the register link
 * or the login button. Requesting a code and logging in both check the phone first, then run an Rx
 * request observed on the main thread and disposed when the activity is destroyed. Register opens
 * RegisterActivity through the router.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.content.Intent;
import android.view.View;

import app.ToastErrorConsumer;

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
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.login.LoginActivityCallback;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PhoneCodeTopController extends BaseTopController implements ThrottleClickListener {


  public PhoneCodeTopController(LoginActivity activity, LoginActivity loginActivity, ConfigBean config, InfoBean infoBean) {
    super(activity, loginActivity, config, infoBean);
  }


  /**
   * The button is enabled only when neither phoneInput nor codeInput is blank by
   * CommonUtils.isBlank. The phone format is not checked here, so a malformed number is caught at
   * click time instead.
   */
  public final void refreshLoginButton() {
    boolean enabled = true;
    if (CommonUtils.isBlank(phoneInput)) {
      enabled = false;
    } else if (CommonUtils.isBlank(codeInput)) {
      enabled = false;
    }
    loginButton.setEnabled(enabled);
  }

  @Override
  public void onThrottleClick(View v) {
    int id = v.getId();
    if (id == R.id.ctv_code) {

      // Spaces are stripped before matching, so "138 1234 5678" becomes "13812345678" and passes,
      // because the pattern needs exactly eleven digits with a leading 1. A "+86" prefix or a
      // ten-digit number fails and only shows a toast.
      final String phone = phoneInput.getText().toString().replace(" ", "");
      if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
        CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
        return;
      }
      // Disposed at ON_DESTROY, so no toast runs after the activity is gone. A sent code starts
      // the countdown; request errors are shown as a toast.
      ((SingleSubscribeProxy) CommonUtils.applyLoading(CommonRepository.getInstance().requestPhoneCode(phone))
          .observeOn(AndroidSchedulers.mainThread())
          .as(AutoDispose.autoDisposable(
              AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY))))
          .subscribe(
              new DispatchAdapter(this, 4),
              new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12)
          );
    } else if (id == R.id.tv_register) {
      // The activity is launched from whichever activity is on top, but with loginActivity's
      // loginLauncher, so the login screen's launcher handles the result.
      RouterImpl router = RouterImpl.getInstance();
      Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
      router.launchIntent(ActivityUtils.getTopActivity(), intent, loginActivity.loginLauncher);

    } else if (id == R.id.btn_login) {
      // This is the same phone check as the code request, so login accepts only the same
      // eleven-digit form.
      final String phone = phoneInput.getText().toString().replace(" ", "");
      if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
        CentralHub.getInstance(IToast.class).showShortResource(R.string.app_forget_password_wrong_phone);
        return;
      }
      // The code is only trimmed: unlike the phone, inner spaces are not stripped here.
      final String code = CommonUtils.getTrimmedText(codeInput);
      VerifyRepository repository = VerifyRepository.getInstance();
      // The code request is scoped to activity, but this call is scoped to loginActivity's
      // lifecycle. Success and error both go to LoginActivityCallback, told apart only by its
      // second argument.
      CommonUtils.autoDisposeOn(
              loginActivity.getLifecycle(),
              Lifecycle.Event.ON_DESTROY,
              CommonUtils.applyLoadingOn(repository.taskManager.submit(new LoginCallable(repository, phone, code, 2)))
                  .observeOn(AndroidSchedulers.mainThread())
          )

          .subscribe(
              new LoginActivityCallback(loginActivity, 2),
              new LoginActivityCallback(loginActivity, 3)
          );
    }
  }
}
