package com.calvenia.datacenter.event;

/**
 * 强制登出事件
 */
public class ModuleForceLogoutEvent {
}
