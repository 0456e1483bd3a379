package com.calvenia.datacenter.event;

/**
 * 注册事件
 */
public class RegisterEvent {
}
