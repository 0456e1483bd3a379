package com.github.kr328.clash;

import android.app.Application;

import com.github.kr328.clash.remote.Remote;

/**
 * The app's Application base (VPNApplication extends it). The app-wide setup runs in the manifest's
 * providers (VPNProvider, VPNBackgroundProvider), which the system creates before onCreate; the
 * connection to the VPN service is made here.
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Remote.setServiceActive(true);
    }
}
