/*
 * Empty DataCenter module; VPNProvider creates the shared instance and passes it to DataCenter.
 */
package com.calvenia.vpn;

import com.calvenia.datacenter.BaseModule;

public final class VpnModule extends BaseModule {
    public static VpnModule instance;
}
