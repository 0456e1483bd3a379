/*
 * Stand-in for the VPN engine's service settings (the Clash service's ServiceStore), kept in the
 * SharedPreferences file "service": the IPv6 flag, the access-control mode (b, stored by enum
 * name) and the access-control packages (c). a() and b() read the mode and the packages; j holds
 * the three properties in that order.
 */
package com.github.kr328.clash.service.store;

import android.content.Context;

import com.github.kr328.clash.common.store.SharedPreferenceProvider;
import com.github.kr328.clash.common.store.Store;
import com.github.kr328.clash.common.store.Store$enum$1;
import com.github.kr328.clash.common.store.Store$stringSet$1;
import com.github.kr328.clash.service.model.AccessControlMode;

import java.util.Collections;
import java.util.Set;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

public final class ServiceStore {
    public static final KProperty<?>[] j = {
            new PropertyReference1Impl(ServiceStore.class, "ipv6Enabled", "isIpv6Enabled()Z", 0),
            new PropertyReference1Impl(ServiceStore.class, "accessControlMode",
                    "a()Lcom/github/kr328/clash/service/model/AccessControlMode;", 0),
            new PropertyReference1Impl(ServiceStore.class, "accessControlPackages", "b()Ljava/util/Set;", 0)};

    private final Store store;
    public final Store$enum$1<AccessControlMode> b;
    public final Store$stringSet$1 c;

    public ServiceStore(Context context) {
        store = new Store(new SharedPreferenceProvider(context.getSharedPreferences("service", Context.MODE_PRIVATE)));
        b = new Store$enum$1<>(store, "access_control_mode", AccessControlMode.AcceptAll, AccessControlMode.values());
        c = new Store$stringSet$1(store, "access_control_packages", Collections.emptySet());
    }

    public boolean isIpv6Enabled() {
        return store.a.a.getBoolean("ipv6_enabled", false);
    }

    public AccessControlMode a() {
        return b.getValue(this, j[1]);
    }

    public Set<String> b() {
        return c.getValue(this, j[2]);
    }
}
