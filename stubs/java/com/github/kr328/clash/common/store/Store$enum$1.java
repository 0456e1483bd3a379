/*
 * Stand-in for the VPN engine's enum setting (the Clash common module's Store.enum delegate): the
 * constant whose name is stored under the key, or the default when none matches.
 */
package com.github.kr328.clash.common.store;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public final class Store$enum$1<T extends Enum<T>> implements ReadOnlyProperty<Object, T> {
    public final Store a;
    private final String key;
    private final T defaultValue;
    private final T[] values;

    public Store$enum$1(Store store, String key, T defaultValue, T[] values) {
        this.a = store;
        this.key = key;
        this.defaultValue = defaultValue;
        this.values = values;
    }

    @Override
    public T getValue(Object thisRef, KProperty<?> property) {
        String name = a.a.a.getString(key, null);
        for (T value : values) {
            if (value.name().equals(name)) return value;
        }
        return defaultValue;
    }
}
