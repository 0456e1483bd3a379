/*
 * Declares an empty public class with no fields or methods.
 */
package com.calvenia.vpn.util;

public class PermissionHelper {
}
