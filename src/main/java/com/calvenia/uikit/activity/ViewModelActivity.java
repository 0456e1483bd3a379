package com.calvenia.uikit.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvenia.vpn.ui.serverlist.ServerListViewModel;

public abstract class ViewModelActivity<T extends ViewModel> extends BaseActivity {

    public T viewModel;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (initFailed) {
            return;
        }

        viewModel = (T) new ViewModelProvider(this).a(ServerListViewModel.class);

        // Runs only after viewModel is assigned, so overrides may use it directly.
        observeViewModel();
    }

    /**
     * Hook with no default behaviour; called once per successful onCreate.
     */
    public void observeViewModel() {

    }
}
