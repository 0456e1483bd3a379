/*
 * Serves as the verify and fetch steps of the login and register chains, selected by mode.
 * Response-bean modes (0, 2, 4, 6, 8, 10, 13, 15, 18, 20) re-emit the bean directly when
 * repository.initialized is false; otherwise they run checkModules(3, true) and map its result
 * through ToastErrorConsumer with the bean and a per-flow number. Modes 1, 3, 5, 7, 9, 11, 14, 16,
 * 19 and the default ignore their Optional and call fetchUserInfo with a flow code. Mode 12 runs
 * checkModules(4, false), and mode 17 handles an error thrown earlier in the chain.
 */
package com.calvenia.datacenter.repository;

import app.ToastErrorConsumer;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpResponseBaseBean;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByAccountBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGuestV2Bean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByPhoneCodeBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByGoogleBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.RegisterByPhoneCodeBean;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.internal.operators.single.SingleResumeNext;

public final class VerifyFlowFunction
	implements Function
{
	/**
	 * Usually used in pairs by a single chain, such as 0 and 1 for Google registration, 2 and 3
	 * for phone-code registration, 4 and 5 for dypns registration, 13 and 14 for account login,
	 * and 20 with the default for phone-code login.
	 */
	public final int mode;
	public final VerifyRepository repository;
	
	public VerifyFlowFunction(VerifyRepository repository, int mode) {
		this.mode = mode;
		this.repository = repository;
	}
	
	@Override
	public final Object apply(Object t) {
		switch (this.mode) {
		case 0:
			var registerByGoogleInfo = (RegisterByGoogleBean) t;
			
			// The initialized flag is set by LoginStateFunction's login mode, so checkModules only
			// runs when a session is already active.
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(registerByGoogleInfo, 17));
			}
			
			return Single.just(registerByGoogleInfo);
			
		case 1:
			var operation0 = (Optional) t;
			
			// Register flows pass codes 10001 to 10005, the range LoginStateFunction reports as
			// registrations; login flows pass the small codes 3 to 7.
			return this.repository.fetchUserInfo(10004);
			
		case 2:
			var registerByPhoneInfo = (RegisterByPhoneCodeBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(registerByPhoneInfo, 16));
			}
			
			return Single.just(registerByPhoneInfo);
			
		case 3:
			var operation1 = (Optional) t;
			
			return this.repository.fetchUserInfo(10003);
			
		case 4:
			var registerByDypnsInfo = (RegisterByDypnsBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(registerByDypnsInfo, 15));
			}
			
			return Single.just(registerByDypnsInfo);
			
		case 5:
			var operation2 = (Optional) t;
			
			return this.repository.fetchUserInfo(10005);
			
		case 6:
			var loginByGuestInfo = (LoginByGuestV2Bean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(loginByGuestInfo, 21));
			}
			
			return Single.just(loginByGuestInfo);
			
		case 7:
			var operation3 = (Optional) t;
			
			return this.repository.fetchUserInfo(7);
			
		case 8:
			var registerInfo = (RegisterBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(registerInfo, 18));
			}
			
			return Single.just(registerInfo);
			
		case 9:
			var operation4 = (Optional) t;
			
			return this.repository.fetchUserInfo(10002);
			
		case 10:
			var registerPhoneInfo = (RegisterByPhoneBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(registerPhoneInfo, 19));
			}
			
			return Single.just(registerPhoneInfo);
			
		case 11:
			var operation5 = (Optional) t;
			
			return this.repository.fetchUserInfo(10001);
			
		case 12:
			var operation6 = (Optional) t;
			
			// Mode 12 ignores its input and runs checkModules with arguments 4 and false, without
			// fetching user info.
			return this.repository.checkModules(4, false);
			
		case 13:
			var loginByAccountInfo = (LoginByAccountBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(loginByAccountInfo, 22));
			}
			
			return Single.just(loginByAccountInfo);
			
		case 14:
			var operation7 = (Optional) t;
			
			return this.repository.fetchUserInfo(3);
			
		case 15:
			var loginByDypnsInfo = (LoginByDypnsBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(loginByDypnsInfo, 20));
			}
			
			return Single.just(loginByDypnsInfo);
			
		case 16:
			var operation8 = (Optional) t;
			
			return this.repository.fetchUserInfo(6);
			
		case 17:
			var throwable = (Throwable) t;
			
			// The flag is true for any error except an ApiException whose code equals
			// RESPONSE_CODE_TOKEN_EXPIRED: a plain IOException gives true, while an expired-token
			// ApiException gives false.
			var modulesChecked = this.repository.checkModules(
					2, 
					((throwable instanceof ApiException) == false)
						|| (((ApiException) throwable).code != HttpResponseBaseBean.RESPONSE_CODE_TOKEN_EXPIRED));
			// If checkModules itself fails, ErrorMapper mode 0 supplies the replacement Single;
			// whichever value results is then passed through ErrorMapper mode 1, and both receive
			// the original throwable.
			var resumed = new SingleResumeNext<>(
				modulesChecked,
				new ErrorMapper(throwable, 0));
			
			return new SingleFlatMap<>(resumed, new ErrorMapper(throwable, 1));
			
		case 18:
			var loginByGoogleInfo = (LoginByGoogleBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(loginByGoogleInfo, 23));
			}
			
			return Single.just(loginByGoogleInfo);
			
		case 19:
			var operation9 = (Optional) t;
			
			return this.repository.fetchUserInfo(5);
			
		case 20:
			var loginByPhoneInfo = (LoginByPhoneCodeBean) t;
			
			if (this.repository.initialized) {
				return new SingleMap<>(
					this.repository.checkModules(3, true),
					new ToastErrorConsumer(loginByPhoneInfo, 24));
			}
			
			return Single.just(loginByPhoneInfo);
			
		default:
			// The default catches every mode above 20 as well as negative ones; LoginCallable
			// reaches it with 21.
			var operation10 = (Optional) t;
			
			return this.repository.fetchUserInfo(4);
		}
	}
	
}
