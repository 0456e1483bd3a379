/*
 * Base for the login screen's top-area controllers. The constructor looks up the shared inputs,
 * labels and button once from the activity's layout and stores them in final public fields, which
 * the factory and subclasses then show, hide, wire and read. It also decides whether the register
 * link is visible from the server config and the current user, so every subclass inherits that
 * decision without repeating it.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.ui.login.LoginActivity;

public abstract class BaseTopController {
  public final LoginActivity activity;
  public final LoginActivity loginActivity;
  public final TextView accountView;
  public final View accountSelectView;
  public final TextView phoneCodeView;
  public final View phoneCodeSelectView;
  public final EditText accountInput;
  public final EditText phoneInput;
  public final ConstraintLayout passwordLayout;
  public final EditText passwordInput;
  public final ImageView passwordVisibleIcon;
  public final ConstraintLayout codeLayout;
  public final EditText codeInput;
  public final CountdownTextView codeCountdown;
  public final TextView registerView;
  public final TextView forgetPasswordView;
  public final Button loginButton;


  /**
   * Both activity arguments are stored separately. View lookups use only activity, while
   * PhoneCodeTopController uses loginActivity for the login request lifecycle and the register
   * launcher. config and infoBean are read here but never kept.
   */
  public BaseTopController(LoginActivity activity, LoginActivity loginActivity, ConfigBean config, InfoBean infoBean) {
    this.activity = activity;
    this.loginActivity = loginActivity;

    accountView = activity.findViewById(R.id.tv_account);
    accountSelectView = activity.findViewById(R.id.vw_account_select);
    phoneCodeView = activity.findViewById(R.id.tv_phone_code);
    phoneCodeSelectView = activity.findViewById(R.id.vw_phone_code_select);
    accountInput = (EditText) activity.findViewById(R.id.et_account);
    phoneInput = (EditText) activity.findViewById(R.id.et_phone);
    passwordLayout = activity.findViewById(R.id.cl_password);
    passwordInput = (EditText) activity.findViewById(R.id.et_password);
    passwordVisibleIcon = activity.findViewById(R.id.iv_password_visible);
    codeLayout = activity.findViewById(R.id.cl_code);
    codeInput = (EditText) activity.findViewById(R.id.et_code);
    codeCountdown = activity.findViewById(R.id.ctv_code);
    registerView = activity.findViewById(R.id.tv_register);
    forgetPasswordView = activity.findViewById(R.id.tv_forget_password);
    loginButton = activity.findViewById(R.id.btn_login);

    // Register is hidden when the user is a guest, when config is null, when guest registration is
    // on, or when neither email nor phone registration is on. Example: a non-guest user whose
    // config has email=true, phone=false and guest=false reaches the else branch and sees the
    // link.
    if ((infoBean != null && infoBean.isIs_guest())
        || config == null
        || config.isIs_guest_register()
        || (!config.isIs_email_register() && !config.isIs_phone_register())) {
      registerView.setVisibility(View.GONE);
    } else {
      registerView.setVisibility(View.VISIBLE);
    }
  }

  public interface Listener {

  }
}
