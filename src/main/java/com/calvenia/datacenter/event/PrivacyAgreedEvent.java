package com.calvenia.datacenter.event;

/**
 * 隐私相关事件
 */
public class PrivacyAgreedEvent {
    // 同意使用
}
