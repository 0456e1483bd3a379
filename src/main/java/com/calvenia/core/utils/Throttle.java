/*
 * Declares a public class Throttle that has no members.
 */
package com.calvenia.core.utils;

public class Throttle {
}
