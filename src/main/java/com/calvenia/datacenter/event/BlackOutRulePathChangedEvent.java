package com.calvenia.datacenter.event;

/**
 * 黑名单出站分类脚本路径变更事件
 */
public class BlackOutRulePathChangedEvent {
}
