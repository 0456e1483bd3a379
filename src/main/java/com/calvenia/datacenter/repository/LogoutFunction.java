/*
 * Turns a logout trigger into a Single: when remote, it calls the logout endpoint and, through
 * SingleOnErrorReturn, hands any error to DispatchHandler(8) to produce the emitted value instead
 * of failing; otherwise it emits Optional.EMPTY at once without a network call.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LogoutBean;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;

public final class LogoutFunction
	implements Function<Optional, Object>
{
	public final boolean remote;
	
	public LogoutFunction(boolean remote) {
		this.remote = remote;
	}
	
	@Override
	public final Object apply(Optional t) {
		if (this.remote) {
			var logout = new HttpBuilder("/api/user/passport/logout")
				.executeOptionalAs(LogoutBean.class);
			
			return new SingleOnErrorReturn<>(
				logout,
				new DispatchHandler(8),
				null);
		}
		else {
			return Single.just(Optional.EMPTY);
		}
	}
	
}
