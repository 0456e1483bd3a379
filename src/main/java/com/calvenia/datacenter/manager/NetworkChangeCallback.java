/*
 * Network callback that overrides onAvailable, first forwarding to the framework's default
 * handler.
 */
package com.calvenia.datacenter.manager;

import android.net.ConnectivityManager;
import android.net.Network;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        throw null;
    }
}
