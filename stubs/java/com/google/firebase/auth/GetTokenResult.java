package com.google.firebase.auth;

/** Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that always refuses: a user's ID token. */
public interface GetTokenResult {
    String getToken();
}
