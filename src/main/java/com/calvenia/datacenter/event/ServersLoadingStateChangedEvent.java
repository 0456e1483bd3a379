/*
 * Carries the loading state as a primitive int set once.
 */
package com.calvenia.datacenter.event;

/**
 * 线路列表加载状态变更事件
 */
public class ServersLoadingStateChangedEvent {
    public final int state;

    public ServersLoadingStateChangedEvent(int state) {
        this.state = state;
    }
}
