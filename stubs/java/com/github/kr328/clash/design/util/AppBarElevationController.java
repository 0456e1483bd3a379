/*
 * Stand-in for the VPN engine's toolbar elevation helper (the Clash design module's
 * AppBarElevationController, not served): holds the app bar whose elevation
 * ElevationUpdateListener animates.
 */
package com.github.kr328.clash.design.util;

import android.view.View;

public final class AppBarElevationController {
    public final View appBar;

    public AppBarElevationController(View appBar) {
        this.appBar = appBar;
    }
}
