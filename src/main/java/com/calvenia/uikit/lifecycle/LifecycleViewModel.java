package com.calvenia.uikit.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The onDestroy and j() overrides are final and empty, so subclasses cannot hook them.
 */
public class LifecycleViewModel extends AutoDisposeViewModel implements DefaultLifecycleObserver {

    @Override
    public final void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public final void j() {
    }
}
