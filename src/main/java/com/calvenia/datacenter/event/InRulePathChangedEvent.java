package com.calvenia.datacenter.event;

/**
 * 入站分类脚本路径变更事件
 */
public class InRulePathChangedEvent {
}
