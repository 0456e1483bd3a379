package com.calvenia.datacenter.db.event;

/**
 * 数据库主动关闭事件
 */
public final class ClosedEvent {
}
