/*
 * Stand-in for the VPN engine's settings store (the Clash common module's Store): a is the
 * provider of the SharedPreferences that its property delegates read.
 */
package com.github.kr328.clash.common.store;

public final class Store {
    public final SharedPreferenceProvider a;

    public Store(SharedPreferenceProvider provider) {
        this.a = provider;
    }
}
