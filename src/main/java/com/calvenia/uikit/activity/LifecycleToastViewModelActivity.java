/*
 * Has the parent register the ViewModel as a lifecycle observer, then shows its toast LiveData
 * with flag 0 while this activity is the lifecycle owner. Being final, it cannot be overridden
 * further.
 */
package com.calvenia.uikit.activity;

import com.calvenia.uikit.lifecycle.LifecycleToastViewModel;

import observers.ToastObserver;

public abstract class LifecycleToastViewModelActivity<T extends LifecycleToastViewModel> extends LifecycleViewModelActivity<T> {

    public static final int DEFAULT_OBSERVER_FLAG = 0;

    @Override
    public final void observeViewModel() {
        super.observeViewModel();

        viewModel.toastLiveData.liveData.observe(this /* lifecycle owner */ , new ToastObserver(this,
                DEFAULT_OBSERVER_FLAG));
    }
}
