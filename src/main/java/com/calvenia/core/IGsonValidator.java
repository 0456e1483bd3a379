package com.calvenia.core;

/**
 * Lets objects built by Gson report whether they are usable, since Gson may leave fields null.
 */
public interface IGsonValidator {
    // 当前 Gson 反序列化结果是否有效
    boolean isValidFromGson();
}
