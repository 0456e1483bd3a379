/*
 * Stand-in for the VPN engine's resource helper (the Clash common module's Configuration.locale
 * compat): the first locale of a configuration.
 */
package com.github.kr328.clash.common.compat;

import android.content.res.Configuration;

import java.util.Locale;

public final class ResourceKt {
    private ResourceKt() {
    }

    public static Locale a(Configuration configuration) {
        return configuration.getLocales().get(0);
    }
}
