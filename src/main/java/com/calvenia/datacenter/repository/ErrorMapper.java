/*
 * Turns an upstream value into a failed Single that carries the error passed to the constructor.
 * With kind 0 the value must be a Throwable, which is logged under the VerifyRepository tag before
 * the stored error replaces it. With any other kind the value is cast to Optional and then
 * discarded.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Optional;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class ErrorMapper implements Function {
	public final int kind; // 0 logs the forceLogout failure; both kinds return the original error
	public final Throwable error;

	public ErrorMapper(Throwable error, int kind) {
		this.kind = kind;
		this.error = error;
	}

	@Override
	public final Object apply(Object o) {
		switch (kind) {
			case 0: {
				Throwable e = (Throwable) o;
				CentralHub.getInstance(ILogger.class).errorWithException("com.calvenia.datacenter.repository.VerifyRepository", "forceLogout exception", e);
				return Single.error(error);
			}
			default: {
				Optional bean = (Optional) o;
				return Single.error(error);
			}
		}
	}
}
