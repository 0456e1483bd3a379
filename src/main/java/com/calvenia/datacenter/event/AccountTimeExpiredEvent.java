package com.calvenia.datacenter.event;

/**
 * 账号使用时长到期事件
 */
public class AccountTimeExpiredEvent {
}
