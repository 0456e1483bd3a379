package com.calvenia.vpn.ui.web;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.datacenter.repository.VerifyRepository;

/**
 * Keeps the bridge subscribed to login and logout (posted on VerifyRepository's bus) while its
 * page's activity exists.
 */
public final class JSInterfaceLifecycleObserver implements DefaultLifecycleObserver {
    public final JSInterface jsInterface;

    public JSInterfaceLifecycleObserver(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        VerifyRepository.getInstance().getEventBus().register(jsInterface);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        VerifyRepository.getInstance().getEventBus().unregister(jsInterface);
    }
}
