/*
 * Declares no members or behavior.
 */
package com.calvenia.common.utils;

public class MMKVUtil {
}
