/*
 * Stand-in for the VPN engine's intent actions (the Clash common module's Intents): d asks the
 * running VPN to stop.
 */
package com.github.kr328.clash.common.constants;

public final class Intents {
    public static final String d = "com.github.kr328.clash.intent.action.CLASH_REQUEST_STOP";

    private Intents() {
    }
}
