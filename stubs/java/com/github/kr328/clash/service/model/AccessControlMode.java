/*
 * Stand-in for the VPN engine's access-control mode (the Clash service's AccessControlMode): all
 * apps, only the selected apps, or all but the selected apps go through the VPN.
 */
package com.github.kr328.clash.service.model;

public enum AccessControlMode {
    AcceptAll, AcceptSelected, DenySelected
}
