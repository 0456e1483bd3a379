/*
 * Adapts the suspending getCredential into an RxJava 2 Single through rxSingle for Rx-based login
 * code.
 */
package com.calvenia.third.login.compat

import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import com.calvenia.vpn.ui.login.LoginActivity
import io.reactivex.Single
import kotlinx.coroutines.rx2.rxSingle

/**
 * Wraps the suspending credential request in an Rx [Single].
 */
fun CredentialManager.getCredentialRX(
    activity: LoginActivity,
    request: GetCredentialRequest): Single<GetCredentialResponse> =
    rxSingle {
        // Inside rxSingle, this is the coroutine scope, hence the labelled receiver.
        this@getCredentialRX.getCredential(activity, request)
}
