/*
 * Stand-in for the VPN engine's broadcast helper (the Clash service's sendBroadcastSelf): a
 * broadcast that only this app receives.
 */
package com.github.kr328.clash.service.util;

import android.content.Context;
import android.content.Intent;

public final class BroadcastKt {
    private BroadcastKt() {
    }

    public static void a(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
