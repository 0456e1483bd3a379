package com.calvenia.datacenter.db.event;

/**
 * 数据库主动连接事件
 */
public final class OpenedEvent {
}
