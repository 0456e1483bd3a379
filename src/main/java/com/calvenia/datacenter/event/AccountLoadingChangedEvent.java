package com.calvenia.datacenter.event;

/**
 * 账号内容更新中状态变更事件
 */
public class AccountLoadingChangedEvent {
}
