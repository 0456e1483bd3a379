package com.calvenia.vpn.ui.main;

import androidx.core.util.Consumer;

import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;

import java.util.Objects;

/**
 * Runs after a passed login check. Kind 1 opens the agent page of the MainActivity target. Kind 0
 * stores the proxy mode held as target and, when it changed, tells AppProxy's listener, which posts
 * VPNModeChangedEvent.
 */
public final class MainResultConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public MainResultConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 1:
                ((MainActivity) target).viewPager.setCurrentItem(1, false);
                break;
            default: {
                String mode = (String) target;
                AppProxy proxy = AppProxy.getInstance();
                AppInfo appInfo = proxy.appInfo;
                if (!Objects.equals(appInfo.getVpnMode2(), mode)) {
                    appInfo.setVpnMode2(mode);
                    proxy.saveAppInfo();
                    AppProxy.Listener listener = proxy.listener;
                    if (listener != null) {
                        listener.onVPNModeChanged(mode);
                    }
                }
                break;
            }
        }
    }
}
