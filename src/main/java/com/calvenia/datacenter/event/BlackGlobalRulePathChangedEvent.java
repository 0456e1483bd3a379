package com.calvenia.datacenter.event;

/**
 * 黑名单全局脚本路径变更事件
 */
public class BlackGlobalRulePathChangedEvent {
}
