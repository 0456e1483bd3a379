/*
 * Stand-in for the VPN engine's string-set setting (the Clash common module's Store.stringSet
 * delegate): a copy of the set stored under the key, or of the default.
 */
package com.github.kr328.clash.common.store;

import java.util.HashSet;
import java.util.Set;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class Store$stringSet$1 implements ReadOnlyProperty<Object, Set<String>> {
    public final Store a;
    private final String key;
    private final Set<String> defaultValue;

    public Store$stringSet$1(Store store, String key, Set<String> defaultValue) {
        this.a = store;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public Set<String> getValue(Object thisRef, KProperty<?> property) {
        return new HashSet<>(a.a.a.getStringSet(key, defaultValue));
    }
}
