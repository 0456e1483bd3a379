/*
 * Forwards the mode, typed as Object, to BaseDataEvent as its data.
 */
package com.calvenia.datacenter.event;

/**
 * vpn模式变更事件
 */
public class VPNModeChangedEvent extends BaseDataEvent<String> {
    public VPNModeChangedEvent(Object mode) {
        super(mode);
    }
}
