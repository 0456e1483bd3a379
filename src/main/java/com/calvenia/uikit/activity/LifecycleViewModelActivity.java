/*
 * Adds the ViewModel to this activity's lifecycle, so it receives the activity's lifecycle events.
 */
package com.calvenia.uikit.activity;

import androidx.lifecycle.LifecycleObserver;

import com.calvenia.uikit.lifecycle.LifecycleViewModel;

public abstract class LifecycleViewModelActivity<T extends LifecycleViewModel> extends ViewModelActivity<T> {

    @Override
    public void observeViewModel() {
        // Throws ClassCastException if the ViewModel does not implement LifecycleObserver.
        LifecycleObserver observer = (LifecycleObserver) viewModel;
        getLifecycle().addObserver(observer);
    }
}
