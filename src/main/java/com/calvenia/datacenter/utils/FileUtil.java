/*
 * Declares an empty utility class with no fields or methods.
 */
package com.calvenia.datacenter.utils;

public class FileUtil {
}
