package com.calvenia.datacenter.event;

/**
 * 支付成功事件
 */
public class PaySuccessEvent {
}
