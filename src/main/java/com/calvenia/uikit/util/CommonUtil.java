/*
 * An empty utility class with no fields or methods.
 */
package com.calvenia.uikit.util;

public class CommonUtil {
}
