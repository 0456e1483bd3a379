/*
 * Holds a lazily created singleton with a LogcatService slot. The first getInstance call also adds
 * a RemoteStateObserver, built with the manager and 1, to Remote.g.
 */
package com.calvenia.vpn.manager.clash;

import com.github.kr328.clash.LogcatService;
import com.github.kr328.clash.remote.Remote;

public class ClashLogManager {
    public static ClashLogManager instance;

    public LogcatService logcatService;

    public static ClashLogManager getInstance() {
        if (instance == null) {
            ClashLogManager manager = new ClashLogManager();

            Remote.g.add(new RemoteStateObserver(manager, 1));
            instance = manager;
        }

        return instance;
    }

    public interface Listener {

    }
}
