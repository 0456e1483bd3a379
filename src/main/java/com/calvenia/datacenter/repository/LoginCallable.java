/*
 * Builds, but does not subscribe to, the RxJava Single that runs one login or registration
 * request, picked by mode. Modes 0, 1 and 3 wait for the shared header Single from CentralHub's
 * IHttpHeader service, post a token to a register endpoint through
 * TokenRegisterOrDownloadFunction, then run a VerifyFlowFunction check, a map step and a second
 * VerifyFlowFunction that fetches user info. Mode 2 and the default case skip the header step and
 * post credentials straight to a login endpoint, then follow the same check, map and fetch shape.
 * Every intermediate stage re-observes on the Android main thread, so each following function runs
 * there.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.common.services.DataCenterRxHandler;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByAccountBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByPhoneCodeBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class LoginCallable
	implements Callable
{
	/**
	 * Selects the chain call() builds: 0 phone-code register, 1 dypns register, 2 phone-code
	 * login, 3 Google register, and any other value, negatives included, account/password login.
	 */
	public final int mode;
	public final VerifyRepository repository;
	/**
	 * In register modes this is sent as "token"; in login modes it is "phone" (mode 2) or
	 * "account" (default).
	 */
	public final String phoneOrAccount;
	/**
	 * In register modes this becomes the optional "invite_code", left out when null; in login
	 * modes it is "verify_code" or "password".
	 */
	public final String verifyCodeOrPassword;
	
	public LoginCallable(
		VerifyRepository repository,
		String phoneOrAccount, String verifyCodeOrPassword,
		int mode)
	{
		this.mode = mode;
		this.repository = repository;
		this.phoneOrAccount = phoneOrAccount;
		this.verifyCodeOrPassword = verifyCodeOrPassword;
	}

	@Override
	public final Object call() {
		// Returns the assembled Single as a plain Object, so callers must cast it to the reactive
		// type they expect.
		switch (this.mode) {
		case 0:
			// TokenRegisterOrDownloadFunction casts this emission to Boolean, so the header Single
			// has to emit one for the register step to run.
			var phoneCodeHeaders = CentralHub.getInstance(IHttpHeader.class).getHeaders()
					.observeOn(AndroidSchedulers.mainThread());
			// Register mode 1 posts to registerByPhoneCode and emits a RegisterByPhoneCodeBean,
			// the type VerifyFlowFunction mode 2 casts to.
			var phoneCodeRegistered = new SingleFlatMap<>(
					phoneCodeHeaders,
					new TokenRegisterOrDownloadFunction(
						1,
						this.phoneOrAccount,
						this.verifyCodeOrPassword))
					.observeOn(AndroidSchedulers.mainThread());
			// If the repository is already initialized, VerifyFlowFunction mode 2 runs
			// checkModules(3, true) before passing the bean on; otherwise it re-emits the bean
			// unchanged.
			var phoneCodeChecked = new SingleFlatMap<>(
					phoneCodeRegistered,
					new VerifyFlowFunction(this.repository, 2))
					.observeOn(AndroidSchedulers.mainThread());
			var phoneCodeDispatched = new SingleMap<>(phoneCodeChecked, new DataCenterRxHandler(29));
			
			// VerifyFlowFunction mode 3 ignores its input and calls fetchUserInfo(10003), which
			// falls in the 10001 to 10005 range that LoginStateFunction treats as a registration.
			return new SingleFlatMap<>(phoneCodeDispatched, new VerifyFlowFunction(this.repository, 3));
			
		case 1:
			var dypnsHeaders = CentralHub.getInstance(IHttpHeader.class).getHeaders()
					.observeOn(AndroidSchedulers.mainThread());
			// Same shape as mode 0, but register mode 2 posts to registerByDypns and
			// VerifyFlowFunction modes 4 and 5 are paired with it.
			var dypnsRegistered = new SingleFlatMap<>(
					dypnsHeaders,
					new TokenRegisterOrDownloadFunction(
						2,
						this.phoneOrAccount,
						this.verifyCodeOrPassword))
					.observeOn(AndroidSchedulers.mainThread());
			var dypnsChecked = new SingleFlatMap<>(
					dypnsRegistered,
					new VerifyFlowFunction(this.repository, 4))
					.observeOn(AndroidSchedulers.mainThread());
			var dypnsDispatched = new SingleMap<>(dypnsChecked, new DispatchHandler(0));
			
			return new SingleFlatMap<>(dypnsDispatched, new VerifyFlowFunction(this.repository, 5));
			
		case 2:
			// Raw HashMap assigned straight to the builder's params; the keys must match the
			// endpoint's field names.
			var phoneLoginParams = new HashMap();
			
			phoneLoginParams.put("phone", this.phoneOrAccount);
			phoneLoginParams.put("verify_code", this.verifyCodeOrPassword);
			
			var phoneLoginBuilder = new HttpBuilder("/api/user/passport/loginByPhoneCode");
			phoneLoginBuilder.params = phoneLoginParams;
			
			var phoneLoggedIn = phoneLoginBuilder.executeAs(LoginByPhoneCodeBean.class)
					.observeOn(AndroidSchedulers.mainThread());
			var phoneLoginChecked = new SingleFlatMap<>(
					phoneLoggedIn,
					new VerifyFlowFunction(this.repository, 20))
					.observeOn(AndroidSchedulers.mainThread());
			var phoneLoginDispatched = new SingleMap<>(phoneLoginChecked, new DispatchHandler(12));
			
			// Mode 21 is past every numbered case in VerifyFlowFunction, so it lands in that
			// class's default branch and calls fetchUserInfo(4).
			return new SingleFlatMap<>(phoneLoginDispatched, new VerifyFlowFunction(this.repository, 21));
			
		case 3:
			var googleHeaders = CentralHub.getInstance(IHttpHeader.class).getHeaders()
					.observeOn(AndroidSchedulers.mainThread());
			// Register mode 0 posts to registerByGoogle; the Google chain is paired with
			// VerifyFlowFunction modes 0 and 1.
			var googleRegistered = new SingleFlatMap<>(
					googleHeaders,
					new TokenRegisterOrDownloadFunction(
						0,
						this.phoneOrAccount,
						this.verifyCodeOrPassword))
					.observeOn(AndroidSchedulers.mainThread());
			var googleChecked = new SingleFlatMap<>(
					googleRegistered,
					new VerifyFlowFunction(this.repository, 0))
					.observeOn(AndroidSchedulers.mainThread());
			var googleDispatched = new SingleMap<>(googleChecked, new DataCenterRxHandler(27));
			
			return new SingleFlatMap<>(googleDispatched, new VerifyFlowFunction(this.repository, 1));
			
		default:
			var accountParams = new HashMap();
			
			accountParams.put("account", this.phoneOrAccount);
			accountParams.put("password", this.verifyCodeOrPassword);
			
			var accountBuilder = new HttpBuilder("/api/user/passport/loginByAccount");
			accountBuilder.params = accountParams;
			
			var accountLoggedIn = accountBuilder.executeAs(LoginByAccountBean.class)
					.observeOn(AndroidSchedulers.mainThread());
			var accountChecked = new SingleFlatMap<>(
					accountLoggedIn,
					new VerifyFlowFunction(this.repository, 13))
					.observeOn(AndroidSchedulers.mainThread());
			var accountDispatched = new SingleMap<>(accountChecked, new DispatchHandler(6));
			
			// VerifyFlowFunction mode 14 calls fetchUserInfo(3), the code this account login
			// carries into the login state handling.
			return new SingleFlatMap<>(accountDispatched, new VerifyFlowFunction(this.repository, 14));
		}
	}
	
}
