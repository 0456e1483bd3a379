/*
 * Fallback controller for a null config or a config that enables neither login mode. It runs only
 * the base lookups and the register-link rule, and adds no listeners.
 */
package com.calvenia.vpn.ui.login.controller.top;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.vpn.ui.login.LoginActivity;

public class NoneTopController extends BaseTopController {


  public NoneTopController(LoginActivity activity, LoginActivity loginActivity, ConfigBean config, InfoBean infoBean) {
    super(activity, loginActivity, config, infoBean);
  }
}
