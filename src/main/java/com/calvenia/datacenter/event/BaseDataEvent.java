/*
 * Keeps the payload as a plain Object; readers must cast it to T.
 */
package com.calvenia.datacenter.event;

/**
 * 携带数据的事件
 */
public abstract class BaseDataEvent<T> {
    public final Object data;

    public BaseDataEvent(Object data) {
        this.data = data;
    }
}
