package com.calvenia.datacenter.event;

/**
 * 黑名单入站分类脚本路径变更事件
 */
public class BlackInRulePathChangedEvent {
}
