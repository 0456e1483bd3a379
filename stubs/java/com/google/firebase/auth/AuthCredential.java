package com.google.firebase.auth;

/** Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that always refuses: a sign-in credential. */
public abstract class AuthCredential {
}
