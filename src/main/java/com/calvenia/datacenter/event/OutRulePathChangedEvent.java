package com.calvenia.datacenter.event;

/**
 * 出站分类脚本路径变更事件
 */
public class OutRulePathChangedEvent {
}
