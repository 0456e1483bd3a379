/*
 * Builds a Single lazily, only when call() runs. Kinds 0 and 1 post the payload to one of two
 * passport login endpoints and parse the reply into the matching bean. The reply then passes
 * through a VerifyFlowFunction step, a DispatchHandler map and a second VerifyFlowFunction step,
 * and each endpoint uses its own step codes. Any other kind wraps a SharedCallback built from the
 * install helper and source. The owner and argument are cast according to kind, so a mismatched
 * pair fails with a ClassCastException inside call().
 */
package com.calvenia.datacenter.repository;

import androidx.credentials.playservices.controllers.identityauth.beginsignin.SharedCallback;

import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByDypnsBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginByGoogleBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class LoginCallable2 implements Callable {
	public final int kind; // 0 for login by google, 1 for login by dypns, otherwise the install helper
	public final Object owner;
	public final Object argument;

	public LoginCallable2(int kind, Object owner, Object argument) {
		this.kind = kind;
		this.owner = owner;
		this.argument = argument;
	}

	@Override
	public final Object call() {
		switch (kind) {
			case 0: {
				VerifyRepository repository = (VerifyRepository) owner;
				String payload = (String) argument;
				// The payload is the only request parameter, so a null payload is put into the map
				// unchanged.
				HashMap<String, Object> params = new HashMap<>();
				params.put("payload", payload);
				HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByGoogle");
				builder.params = params;
				// Both observeOn calls move work to the main thread, so the first flatMap and then
				// the map and the final flatMap all run there rather than on the request thread.
				return builder //
					.executeAs(LoginByGoogleBean.class) //
					.observeOn(AndroidSchedulers.mainThread()) //
					.flatMap(new VerifyFlowFunction(repository, 18))
					.observeOn(AndroidSchedulers.mainThread())
					.map(new DispatchHandler(10))
					.flatMap(new VerifyFlowFunction(repository, 19))
					;
			}
			case 1: {
				VerifyRepository repository = (VerifyRepository) owner;
				String payload = (String) argument;
				HashMap<String, Object> params = new HashMap<>();
				params.put("payload", payload);
				HttpBuilder builder = new HttpBuilder("/api/user/passport/loginByDypns");
				builder.params = params;
				return builder //
					.executeAs(LoginByDypnsBean.class) //
					.observeOn(AndroidSchedulers.mainThread()) //
					.flatMap(new VerifyFlowFunction(repository, 15))
					.observeOn(AndroidSchedulers.mainThread())
					.map(new DispatchHandler(7))
					.flatMap(new VerifyFlowFunction(repository, 16))
					;
			}
			default: {
				InstallHelperImpl installHelper = (InstallHelperImpl) owner;
				SingleSubscribeOn source = (SingleSubscribeOn) argument;
				// subscribeOn(mainThread) makes the SharedCallback subscribe logic run on the main
				// thread, whatever thread subscribes.
				return new SingleCreate<>(new SharedCallback(4, installHelper, source)) //
					.subscribeOn(AndroidSchedulers.mainThread());
			}
		}
	}
}
