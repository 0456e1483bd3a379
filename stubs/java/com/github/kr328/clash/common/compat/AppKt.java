/*
 * Stand-in for the VPN engine's app-icon helper (the Clash common module's drawable compat): the
 * icon is used as it is.
 */
package com.github.kr328.clash.common.compat;

import android.graphics.drawable.Drawable;

public final class AppKt {
    private AppKt() {
    }

    public static Drawable a(Drawable drawable) {
        return drawable;
    }
}
