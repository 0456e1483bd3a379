package com.calvenia.datacenter.event;

/**
 * 账号使用流量用完事件
 */
public class AccountTrafficOverEvent {
}
