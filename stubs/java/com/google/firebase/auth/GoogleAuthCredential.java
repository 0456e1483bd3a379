package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that always refuses:
 * a Google credential. {@link FirebaseAuth} refuses every credential, so the tokens are not kept.
 */
public class GoogleAuthCredential extends AuthCredential {
    public GoogleAuthCredential(String idToken, String accessToken) {
    }
}
