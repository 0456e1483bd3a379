/*
 * Stand-in for the VPN engine's screen surface (the Clash design module's Surface, not served):
 * the observable window insets of a screen.
 */
package com.github.kr328.clash.design.ui;

import androidx.databinding.BaseObservable;

public class Surface extends BaseObservable {
    public Insets insets = new Insets(0, 0, 0, 0);
}
