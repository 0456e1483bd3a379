package com.calvenia.centralhub.services;

/**
 * 奔溃信息上报服务
 */
public interface ICrashReport {
    // 上报奔溃信息
    /**
     * @param key   字符串Key
     * @param value 设置键值对
     */
    void setCustomKey(String key, String value);

    /**
     * Tags later crash reports with the signed-in user's id.
     */
    void setUserId(String userId);

    void recordException(Exception exception);
}
