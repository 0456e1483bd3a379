/*
 * Starts Google sign-in through the AndroidX Credential Manager and returns the outcome as an
 * RxJava Single. setServerClientId must run before signInWithGoogle, because the sign-in option
 * copies the id stored in GoogleLoginImpl at the moment it is built. Each call hashes a fresh
 * random UUID into a nonce and wraps it with the client id in a credential request. The credential
 * result is then flat-mapped through a DispatchHandler.
 */
package com.calvenia.third.login;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;

import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.third.login.compat.CredentialManagerKt;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

public class Login {

    /**
     * Sets the server client id used for Google sign-in.
     * @see GoogleLoginImpl
     * @param serverClientId String
     */
    public static void setServerClientId(String serverClientId) {
        GoogleLoginImpl.serverClientId = serverClientId;
    }

    public interface LoginByDypnsListener {
    }

    public static Single signInWithGoogle(LoginActivity activity) {
        CredentialManager credentialManager = CredentialManager.create(activity);

        // A new random UUID on every call gives each request its own nonce input.
        byte[] nounceBytes = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        MessageDigest messageDigest;
        try {
            // Every Java platform must provide SHA-256. If it is missing, the exception goes to
            // Single.error instead of being thrown.
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            return Single.error(exception);
        }
        // SHA-256 yields 32 bytes. %02x writes each byte as two lowercase hex digits, and negative
        // bytes are treated as unsigned, so the nonce is always 64 characters long.
        byte[] digest = messageDigest.digest(nounceBytes);
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : digest) {
            stringBuilder.append(String.format("%02x", b));
        }

        String nonce = stringBuilder.toString();
        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption(GoogleLoginImpl.serverClientId, nonce);
        List<CredentialOption> options = new ArrayList<>();
        options.add(signInWithGoogleOption);
        // The request carries only the Google option, copied into a Kotlin list.
        GetCredentialRequest request = new GetCredentialRequest(CollectionsKt.toList(options));

        // Subscription to the credential call happens on the Android main thread.
        Single googleCredentialSingle = CredentialManagerKt.getCredentialRX(credentialManager, activity, request).subscribeOn(AndroidSchedulers.mainThread());
        return new SingleFlatMap<>(googleCredentialSingle, new DispatchHandler(14));
    }
}
