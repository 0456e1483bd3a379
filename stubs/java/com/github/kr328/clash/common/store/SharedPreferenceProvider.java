/*
 * Stand-in for the VPN engine's preference holder (the Clash common module's
 * SharedPreferenceProvider): a holds the SharedPreferences a Store reads and writes.
 */
package com.github.kr328.clash.common.store;

import android.content.SharedPreferences;

public final class SharedPreferenceProvider {
    public final SharedPreferences a;

    public SharedPreferenceProvider(SharedPreferences preferences) {
        this.a = preferences;
    }
}
