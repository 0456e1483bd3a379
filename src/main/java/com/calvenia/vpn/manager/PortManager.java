/*
 * Picks one local port lazily and caches it. The first getPort call asks PortPicker for a free
 * port, passing preferredPort as the only candidate if set, and falls back to 7890 when none is
 * found.
 */
package com.calvenia.vpn.manager;

import com.calvenia.vpn.util.PortPicker;

import java.util.ArrayList;

/**
 * 端口管理类
 *
 */
public class PortManager {

    public static PortManager instance = null;

    public static PortManager getInstance() {
        if (instance == null) {
            instance = new PortManager();
        }
        return instance;
    }

    public Integer selectedPort = null;

    public Integer preferredPort = null;

    public final int getPort() {
        if (selectedPort != null) {
            return selectedPort;
        }
        ArrayList<Integer> preferredPorts = new ArrayList<>();
        if (preferredPort != null) {
            preferredPorts.add(preferredPort);
        }
        Integer port = PortPicker.findFreePort(preferredPorts);
        if (port == null) {
            port = 7890; // default port.
        }
        // Once cached, later changes to preferredPort are ignored.
        selectedPort = port;
        return port;
    }
}
