/*
 * Carries the new route as a primitive int set once.
 */
package com.calvenia.datacenter.event;

/**
 * 路由变更事件
 */
public class RouteChangedEvent {
    public final int route;

    public RouteChangedEvent(int route) {
        this.route = route;
    }
}
