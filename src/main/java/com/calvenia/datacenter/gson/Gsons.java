/*
 * Creates two shared Gson instances once, in the static initializer, for use across the module.
 */
package com.calvenia.datacenter.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

public final class Gsons {
    public static final Gson proxyGson;
    public static final Gson longOrDoubleGson;

    static {
        // Registers ProxyBeanAdapterFactory so ProxyBean types keep unknown JSON keys.
        proxyGson = new GsonBuilder()
                .registerTypeAdapterFactory(new ProxyBeanAdapterFactory())
                .create();
        // Untyped numbers become Long when integral, else Double: 3 gives 3L, 3.5 gives 3.5.
        longOrDoubleGson = new GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create();
    }
}
