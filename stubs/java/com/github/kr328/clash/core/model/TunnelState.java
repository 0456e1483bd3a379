/*
 * Stand-in for the VPN engine's tunnel-state model (the Clash core's TunnelState): only its Mode
 * enum and that enum's serializer are used.
 */
package com.github.kr328.clash.core.model;

import java.lang.annotation.Annotation;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumsKt;

public final class TunnelState {
    private TunnelState() {
    }

    public enum Mode {
        Direct, Global, Rule, Script;

        public static final class Companion {
            private static final KSerializer<Mode> SERIALIZER = EnumsKt.createMarkedEnumSerializer(
                    "com.github.kr328.clash.core.model.TunnelState.Mode", values(),
                    new String[]{"direct", "global", "rule", "script"}, new Annotation[4][]);

            public static KSerializer<Mode> serializer() {
                return SERIALIZER;
            }
        }
    }
}
