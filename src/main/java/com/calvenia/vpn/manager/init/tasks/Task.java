/*
 * Base for startup steps: attach keeps the activity and detach clears it whatever activity is
 * passed, so a null activity means no screen is attached; run returns the step's Single.
 */
package com.calvenia.vpn.manager.init.tasks;

import androidx.activity.ComponentActivity;

import com.calvenia.vpn.ui.SplashActivity;

import io.reactivex.Single;

import java.util.HashMap;

public abstract class Task {
    public ComponentActivity activity;

    public void attach(SplashActivity activity) {
        this.activity = activity;
    }

    public void detach(ComponentActivity activity) {
        this.activity = null;
    }

    public abstract Single run(HashMap params);
}
