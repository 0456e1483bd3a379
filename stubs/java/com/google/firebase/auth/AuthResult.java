package com.google.firebase.auth;

/** Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that always refuses: the result of a sign-in. */
public interface AuthResult {
    FirebaseUser getUser();
}
