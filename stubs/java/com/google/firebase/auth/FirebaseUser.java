package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that always refuses:
 * a signed-in user. No sign-in succeeds, so no user is ever made.
 */
public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
