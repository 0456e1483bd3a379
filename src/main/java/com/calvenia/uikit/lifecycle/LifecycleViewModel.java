package com.calvenia.uikit.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The onDestroy override is final and empty, so subclasses cannot hook it.
 */
public class LifecycleViewModel extends AutoDisposeViewModel implements DefaultLifecycleObserver {

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {

    }
}
