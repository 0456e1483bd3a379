package com.calvenia.datacenter.event;

/**
 * 全局脚本路径变更事件
 */
public class GlobalRulePathChangedEvent {
}
