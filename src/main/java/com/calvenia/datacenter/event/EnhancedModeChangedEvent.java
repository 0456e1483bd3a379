/*
 * Event carrying the mode string given at construction, stored as final.
 */
package com.calvenia.datacenter.event;

public class EnhancedModeChangedEvent {
    public final String mode;

    public EnhancedModeChangedEvent(String mode) {
        this.mode = mode;
    }
}
