/*
 * Shared state for resolving a client identifier once: the cached value, the loaded and
 * in-progress flags, and the callbacks that IdRequestTask notifies when the lookup ends.
 */
package com.calvenia.common.utils;

import java.util.ArrayList;

public class ClientIDHelper {
    public static ClientIDHelper instance;

    public boolean loaded;
    public boolean loading;
    public String clientId;
    public final ArrayList<Listener> listeners;

    public ClientIDHelper() {
        loading = false;
        loaded = false;
        listeners = new ArrayList<>();
    }

    public interface Listener {
        void onSuccess(String id);
        void onFailure();
    }

}
