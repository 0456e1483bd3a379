/*
 * Builds the register HTTP request once the preceding header step has emitted, choosing between
 * the email and phone endpoints by registerType. The account string goes under "email" or "phone",
 * and the password is always sent. The verify and invite codes are optional parameters. The result
 * is the request source from executeAs, parsed into RegisterBean or RegisterByPhoneBean, which
 * RegisterFlow chains with flatMap.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneBean;

import io.reactivex.functions.Function;

import java.util.HashMap;

public final class RegisterMapper implements Function {
	public final int registerType; // 0 for register by email, otherwise register by phone
	public final String account;
	public final String password;
	public final String verifyCode;
	public final String inviteCode;

	public RegisterMapper(int registerType, String account, String password, String verifyCode, String inviteCode) {
		this.registerType = registerType;
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
		this.inviteCode = inviteCode;
	}

	@Override
	public final Object apply(Object o) {
		Boolean ready = (Boolean) o;
		switch (registerType) {
			case 0: {
				HashMap<String, Object> params = new HashMap<>();
				params.put("email", account);
				params.put("password", password);
				// Only null omits a code: an empty string is still sent. For example, account "a",
				// password "p" and both codes null produce just {email=a, password=p}.
				if (verifyCode != null) {
					params.put("verify_code", verifyCode);
				}
				if (inviteCode != null) {
					params.put("invite_code", inviteCode);
				}
				HttpBuilder builder = new HttpBuilder("/api/user/passport/register");
				builder.params = params;
				return builder.executeAs(RegisterBean.class);
			}
			default: {
				HashMap<String, Object> params = new HashMap<>();
				params.put("phone", account);
				params.put("password", password);
				// Same optional-field rule as the email branch, so a null verify or invite code is
				// left out of the phone request.
				if (verifyCode != null) {
					params.put("verify_code", verifyCode);
				}
				if (inviteCode != null) {
					params.put("invite_code", inviteCode);
				}
				HttpBuilder builder = new HttpBuilder("/api/user/passport/registerByPhone");
				builder.params = params;
				return builder.executeAs(RegisterByPhoneBean.class);
			}
		}
	}
}
