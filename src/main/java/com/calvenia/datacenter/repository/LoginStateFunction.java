/*
 * Applies a login-state change to the shared VerifyRepository in the middle of a reactive chain,
 * chosen by mode. Mode 0 clears the token and info in SelfInfoProxy and, only when the
 * repository's initialized flag was set, clears it, logs, and posts a LogoutEvent carrying code.
 * Mode 1 sets the flag once, posts a LoginEvent and passes its Optional through. Any other mode
 * takes an InfoBean: it posts a RegisterEvent for register codes, loads that user's settings from
 * MMKV into UserSettingInfoProxy, and returns whatever SelfRepository.saveSelfInfo returns.
 * VerifyFlowFunction reads the same initialized flag to decide whether to run checkModules.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.RegisterEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.utils.MMKVUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Function;

public final class LoginStateFunction
	implements Function
{
	public final int mode;
	public final VerifyRepository repository;
	/**
	 * Reason code written into the log text and into LogoutEvent or LoginEvent; in the InfoBean
	 * path, 10001 to 10005 mark a registration.
	 */
	public final int code;
	
	public LoginStateFunction(VerifyRepository repository, int code, int mode)
	{
		this.mode = mode;
		this.repository = repository;
		this.code = code;
	}
	
	@Override
	public final Object apply(Object t) {
		switch (this.mode) {
		case 0:
			var operation0 = (Optional) t;
			var token = SelfInfoProxy.getInstance();
			
			token.setToken(null);
			token.setInfo(null);
			
			// This guard makes the event fire once per transition; a repeated logout while the
			// flag is already false only clears the proxy again.
			if (this.repository.initialized) {
				this.repository.initialized = false;
				
				CentralHub.getInstance(ILogger.class).warn(
					"com.calvenia.datacenter.repository.VerifyRepository",
					"onLogout. code: " + this.code + ", data: null");
				
				this.repository.getEventBus().post(
					new LogoutEvent(this.code));
			}
			
			return Optional.EMPTY;
			
		case 1:
			var operation1 = (Optional) t;
			
			// Mirror of the logout guard, so a second login while already initialized posts no
			// further LoginEvent.
			if (this.repository.initialized == false) {
				this.repository.initialized = true;
				
				CentralHub.getInstance(ILogger.class).warn(
					"com.calvenia.datacenter.repository.VerifyRepository",
					"onLogin: " + this.code);
				
				this.repository.getEventBus().post(
					new LoginEvent(this.code));
			}
			
			return operation1;
		}
		
		var info = (InfoBean) t;
		
		// For example, code 10003 logs "onRegister" and posts a RegisterEvent before the settings
		// load, while code 3 goes straight to the settings load.
		switch (this.code) {
		case 10001:
		case 10002:
		case 10003:
		case 10004:
		case 10005:
			CentralHub.getInstance(ILogger.class).warn(
				"com.calvenia.datacenter.repository.VerifyRepository",
				"onRegister: " + info.getUser_id());
			
			var eventBus = this.repository.getEventBus();
			
			info.getUser_id();
			
			eventBus.post(new RegisterEvent());
		}
		
		var userSettingInfo = UserSettingInfoProxy.getInstance();
		var userId = info.getUser_id();
		
		// The user id is set before the settings lookup so the proxy and the per-user MMKV store
		// refer to the same account.
		userSettingInfo.userId = userId;
		
		// Each user id opens its own MMKV store; a missing key gives null, which falls through to
		// default settings.
		var userSettingKv = MMKVUtil.openDataCenterMmkv(userId)
				.decodeString("data_center_user_setting_info");
		var userSettingInfoValue = (UserSettingInfo) null;
			
		if (userSettingKv != null) {
			try {
				userSettingInfoValue = new Gson().fromJson(
					userSettingKv,
					new TypeToken<UserSettingInfo>() {});
			}
			catch (Exception e) {
				// On malformed JSON the stored value is logged, then removed so later loads do not
				// fail the same way, and defaults are used for this session.
				CentralHub.getInstance(ILogger.class).errorWithException(
					"com.calvenia.datacenter.proxy.UserSettingInfoProxy",
					"Parse UserSettingInfo failed",
					e);
				
				CentralHub.getInstance(ILogger.class).info(
					"com.calvenia.datacenter.proxy.UserSettingInfoProxy",
					"Local kv invalid, k: data_center_user_setting_info, v: " + userSettingKv);
				
				MMKVUtil.openDataCenterMmkv(userId).removeValueForKey(
					"data_center_user_setting_info");
				
				userSettingInfoValue = new UserSettingInfo();
			}
		}
		else {
			userSettingInfoValue = new UserSettingInfo();
		}
		
		userSettingInfo.settingInfo = userSettingInfoValue;
		
		// The result of saveSelfInfo becomes this function's output, so the downstream stage
		// receives what SelfRepository returns, not the InfoBean.
		return SelfRepository.getInstance().saveSelfInfo(info);
	}
	
}
