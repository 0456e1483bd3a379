/*
 * Stand-in for the VPN engine's service-start helper (the Clash common module's
 * startForegroundServiceCompat): returns the started component, or null. A started service does
 * not run here, so starting the stand-in TunService also starts the stand-in VPN
 * (TunService.start), which then reports Broadcasts l().
 */
package com.github.kr328.clash.common.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.github.kr328.clash.service.TunService;

public final class ServicesKt {
    private ServicesKt() {
    }

    public static ComponentName b(Context context, Intent intent) {
        ComponentName name = Build.VERSION.SDK_INT >= 26 ? context.startForegroundService(intent) : context.startService(intent);
        if (name != null && name.getClassName().equals(TunService.class.getName())) TunService.start(context);
        return name;
    }
}
