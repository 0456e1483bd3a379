/*
 * Picks and wires the top-area controller from the server config. A null config or no login mode
 * gives a bare controller, and account login gives an account controller, which also offers
 * phone-code login when that is enabled. Phone-code-only login gives PhoneCodeTopController. Each
 * branch sets the visibility and constraints of the shared views itself, then attaches text
 * watchers, syncs the login button state and registers the controller as the click listener. The
 * previous controller is consulted only to carry its phone-code mode forward.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.ui.login.LoginActivity;

public class TopControllerFactory {

  /**
   * Never returns null, because every branch assigns newController. Account login is checked
   * before phone code, so a config with both flags true takes the combined branch, not the
   * phone-code-only one.
   */
  public static BaseTopController create(LoginActivity activity, LoginActivity loginActivity,
      ConfigBean config, InfoBean infoBean, BaseTopController topController) {
    BaseTopController newController = null;
    if (config == null) {
      // Passing null as config explicitly makes the base constructor hide the register link.
      newController = new NoneTopController(activity, loginActivity, null, infoBean);
    } else if (config.isIs_account_login()) {
      if (config.isIs_phone_code_login()) {
        AccountPhoneCodeTopController controller = new AccountPhoneCodeTopController(activity, loginActivity, config, infoBean);
        final TextView accountView = controller.accountView;
        accountView.setVisibility(View.VISIBLE);
        // Here the baseline is tied to tv_phone_code and bottomToTop is unset; the account-only
        // branch does the reverse with gl_anchor. Both views are shared between modes, so each
        // branch overwrites both fields.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) accountView.getLayoutParams();
        layoutParams.baselineToBaseline = R.id.tv_phone_code;
        // -1 is ConstraintLayout's UNSET value, which clears the constraint instead of pointing it
        // at a view.
        layoutParams.bottomToTop = -1;
        accountView.setLayoutParams(layoutParams);

        final TextView phoneCodeView = controller.phoneCodeView;
        phoneCodeView.setVisibility(View.VISIBLE);
        final TextView forgetPasswordView = controller.forgetPasswordView;
        forgetPasswordView.setVisibility(View.VISIBLE);
        final Button loginButton = controller.loginButton;
        loginButton.setVisibility(View.VISIBLE);
        ((ConstraintLayout.LayoutParams) loginButton.getLayoutParams()).topToBottom = R.id.tv_forget_password;
        // Changing the field alone does not trigger a relayout; passing the params back through
        // setLayoutParams requests one, so the button moves below tv_forget_password.
        loginButton.setLayoutParams(loginButton.getLayoutParams());

        accountView.getViewTreeObserver().addOnGlobalLayoutListener(new AccountPhoneCodeTopMarginListener(controller));
        controller.accountInput.addTextChangedListener(new AccountPhoneCodeTopAccountWatcher(controller));
        controller.passwordInput.addTextChangedListener(new AccountPhoneCodeTopPasswordWatcher(controller));
        controller.phoneInput.addTextChangedListener(new AccountPhoneCodeTopPhoneWatcher(controller));
        controller.codeInput.addTextChangedListener(new AccountPhoneCodeTopVerifyCodeWatcher(controller));

        // The phone-code sub-mode is kept only when the previous controller was also an
        // AccountPhoneCodeTopController in phone-code mode. Any other previous controller,
        // including null (where instanceof is false), starts in account mode.
        controller.updateLoginMode(topController instanceof AccountPhoneCodeTopController && ((AccountPhoneCodeTopController) topController).phoneCodeMode, true);

        // Click listeners are attached only after updateLoginMode has set the initial mode. They
        // cover all seven views this mode uses.
        accountView.setOnClickListener(controller);
        phoneCodeView.setOnClickListener(controller);
        controller.passwordVisibleIcon.setOnClickListener(controller);
        controller.codeCountdown.setOnClickListener(controller);
        controller.registerView.setOnClickListener(controller);
        forgetPasswordView.setOnClickListener(controller);
        loginButton.setOnClickListener(controller);

        newController = controller;
      } else {
        AccountTopController controller = new AccountTopController(activity, loginActivity, config, infoBean);

        final TextView accountView = controller.accountView;
        accountView.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) accountView.getLayoutParams();
        // This reverses the combined branch: the baseline is cleared and the label is pinned above
        // gl_anchor, because there is no phone-code tab to align with.
        layoutParams.baselineToBaseline = -1;
        layoutParams.bottomToTop = R.id.gl_anchor;
        accountView.setLayoutParams(layoutParams);
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        accountView.setTextColor(Color.BLACK);
        final View accountSelectView = controller.accountSelectView;
        accountSelectView.setVisibility(View.VISIBLE);
        final EditText accountInput = controller.accountInput;

        accountInput.setVisibility(View.VISIBLE);
        final ConstraintLayout passwordLayout = controller.passwordLayout;
        passwordLayout.setVisibility(View.VISIBLE);
        final TextView phoneCodeView = controller.phoneCodeView;
        // Every phone-code view is hidden so that only the account and password fields remain. The
        // views are shared across modes, so this branch sets the gone states as well as the
        // visible ones.
        phoneCodeView.setVisibility(View.GONE);
        final View phoneCodeSelectView = controller.phoneCodeSelectView;
        phoneCodeSelectView.setVisibility(View.GONE);
        final EditText phoneInput = controller.phoneInput;

        phoneInput.setVisibility(View.GONE);
        final ConstraintLayout codeLayout = controller.codeLayout;
        codeLayout.setVisibility(View.GONE);
        final TextView forgetPasswordView = controller.forgetPasswordView;
        forgetPasswordView.setVisibility(View.VISIBLE);
        final Button loginButton = controller.loginButton;

        loginButton.setVisibility(View.VISIBLE);
        ((ConstraintLayout.LayoutParams) loginButton.getLayoutParams()).topToBottom = R.id.tv_forget_password;
        loginButton.setLayoutParams(loginButton.getLayoutParams());

        accountInput.addTextChangedListener(new AccountTopAccountWatcher(controller));
        controller.passwordInput.addTextChangedListener(new AccountTopPasswordWatcher(controller));
        // Called after the watchers are attached, so the button starts in the right state for any
        // text already in the fields.
        controller.updateSubmitEnabled();

        controller.passwordVisibleIcon.setOnClickListener(controller);
        controller.registerView.setOnClickListener(controller);
        forgetPasswordView.setOnClickListener(controller);
        loginButton.setOnClickListener(controller);

        newController = controller;
      }
    } else if (config.isIs_phone_code_login()) {
      PhoneCodeTopController controller = new PhoneCodeTopController(activity, loginActivity, config, infoBean);
      // The account views are hidden and the phone-code label takes the header role, moved down
      // and restyled like the account label in the account-only branch.
      controller.accountView.setVisibility(View.GONE);
      controller.accountSelectView.setVisibility(View.GONE);
      controller.accountInput.setVisibility(View.GONE);
      controller.passwordLayout.setVisibility(View.GONE);
      final TextView phoneCodeView = controller.phoneCodeView;
      phoneCodeView.setVisibility(View.VISIBLE);
      ViewUtils.setMarginTop(phoneCodeView, 28);
      phoneCodeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
      phoneCodeView.setTextColor(Color.BLACK);
      final View phoneCodeSelectView = controller.phoneCodeSelectView;
      phoneCodeSelectView.setVisibility(View.VISIBLE);
      final EditText phoneInput = controller.phoneInput;

      phoneInput.setVisibility(View.VISIBLE);
      final ConstraintLayout codeLayout = controller.codeLayout;
      codeLayout.setVisibility(View.VISIBLE);
      // With forget-password gone, the button is anchored under tv_register instead.
      controller.forgetPasswordView.setVisibility(View.GONE);
      final Button loginButton = controller.loginButton;

      loginButton.setVisibility(View.VISIBLE);
      ((ConstraintLayout.LayoutParams) loginButton.getLayoutParams()).topToBottom = R.id.tv_register;
      loginButton.setLayoutParams(loginButton.getLayoutParams());

      phoneInput.addTextChangedListener(new PhoneCodeTopPhoneWatcher(controller));
      controller.codeInput.addTextChangedListener(new PhoneCodeTopVerifyCodeWatcher(controller));
      // Sets the initial enabled state, since the watchers fire only once a field changes.
      controller.refreshLoginButton();

      controller.codeCountdown.setOnClickListener(controller);
      controller.registerView.setOnClickListener(controller);
      loginButton.setOnClickListener(controller);

      newController = controller;
    } else {
      // Neither login mode is enabled, so no listeners are attached and the login button gets no
      // click handler from this factory.
      newController = new NoneTopController(activity, loginActivity, config, infoBean);
    }
    return newController;
  }
}
