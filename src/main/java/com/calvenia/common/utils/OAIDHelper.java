/*
 * Shared state for the device OAID lookup that OaidRequestTask runs: the cached value, the flags
 * and the waiting callbacks.
 */
package com.calvenia.common.utils;

import java.util.ArrayList;

/**
 * Help retrieve OAID
 */

public class OAIDHelper {

    public static OAIDHelper instance;

    public boolean loaded;
    public boolean loading;
    public final ArrayList<Listener> listeners;
    public String oaid;

    public OAIDHelper() {
        loading = false;
        loaded = false;
        listeners = new ArrayList<>();
    }

    /**
     * Ends the lookup without setting oaid, so later requests fail at once; it loops over a copy
     * because each listener removes itself when called.
     */
    public final void notifyFailed() {
        loaded = true;
        for (OAIDHelper.Listener listener : new ArrayList<OAIDHelper.Listener>(listeners)) {
            listener.onFailure();
        }
    }

    public interface Listener {
        void onSuccess(String oaid);
        void onFailure();
    }

}
