/*
 * Removes a HomeFragment's entry from the state manager's per-owner launcher cache when the
 * fragment's lifecycle reaches ON_DESTROY. After that, a start requested with that fragment as
 * owner finds no launcher and fails instead of using a destroyed fragment's launcher.
 */
package com.calvenia.vpn.manager.clash;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.vpn.ui.main.HomeFragment;

public final class HomeLifecycleObserver implements LifecycleEventObserver {
    public final ClashStateManager stateManager;
    public final HomeFragment fragment;

    public HomeLifecycleObserver(ClashStateManager stateManager, HomeFragment fragment) {
        this.stateManager = stateManager;
        this.fragment = fragment;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            stateManager.cache.remove(fragment);
        }
    }
}
