/*
 * Lazily builds a registration Single that first fetches HTTP headers and then issues the register
 * request through RegisterMapper. It feeds the result through VerifyFlowFunction, DispatchHandler
 * and VerifyFlowFunction steps, with codes that depend on the registration type. The kind values
 * are inverted relative to RegisterMapper: kind 0 here passes type 1 (phone), and every other kind
 * passes type 0 (email).
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IHttpHeader;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.Callable;

public final class RegisterFlow implements Callable {
	public final int kind; // 0 for registerByPhone, otherwise register by email
	public final VerifyRepository repository;
	public final String account;
	public final String password;
	public final String verifyCode;
	public final String inviteCode;

	public RegisterFlow(VerifyRepository repository, String account, String password, String verifyCode, String inviteCode, int kind) {
		this.kind = kind;
		this.repository = repository;
		this.account = account;
		this.password = password;
		this.verifyCode = verifyCode;
		this.inviteCode = inviteCode;
	}

	@Override
	public final Object call() {
		switch (kind) {
			case 0: {
				// The header Single must emit before the request is built, because RegisterMapper
				// only runs on its emitted value.
				return CentralHub.getInstance(IHttpHeader.class) //
					.getHeaders() //
					.observeOn(AndroidSchedulers.mainThread()) //
					.flatMap(new RegisterMapper(1, account, password, verifyCode, inviteCode))
					.observeOn(AndroidSchedulers.mainThread())
					.flatMap(new VerifyFlowFunction(repository, 10))
					.observeOn(AndroidSchedulers.mainThread())
					.map(new DispatchHandler(4))
					.flatMap(new VerifyFlowFunction(repository, 11))
					;
			}
			default: {
				return CentralHub.getInstance(IHttpHeader.class) //
					.getHeaders() //
					.observeOn(AndroidSchedulers.mainThread()) //
					.flatMap(new RegisterMapper(0, account, password, verifyCode, inviteCode))
					.observeOn(AndroidSchedulers.mainThread())
					.flatMap(new VerifyFlowFunction(repository, 8))
					.observeOn(AndroidSchedulers.mainThread())
					.map(new DispatchHandler(3))
					.flatMap(new VerifyFlowFunction(repository, 9))
					;
			}
		}
	}
}
