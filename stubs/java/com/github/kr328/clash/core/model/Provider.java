/*
 * Stand-in for the VPN engine's provider model (the Clash core's Provider): only its two enums
 * are used.
 */
package com.github.kr328.clash.core.model;

public final class Provider {
    private Provider() {
    }

    public enum Type {
        Proxy, Rule
    }

    public enum VehicleType {
        HTTP, File, Compatible
    }
}
