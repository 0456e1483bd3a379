/*
 * Shared state for the persisted random identifier: the cached value, the loaded and in-progress
 * flags, and the waiting callbacks that IdRequestTask fills and notifies.
 */
package com.calvenia.common.utils;

import java.util.ArrayList;

public class GUIDHelper {

    public static GUIDHelper instance;

    public boolean loaded;
    public boolean loading;
    public String guid;
    public final ArrayList<Listener> listeners;

    public GUIDHelper() {
        loading = false;
        loaded = false;
        listeners = new ArrayList<>();
    }

    public interface Listener {
        void onSuccess(String guid);
        void onFailure();
    }
}
