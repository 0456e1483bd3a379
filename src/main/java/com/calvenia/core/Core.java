/*
 * Declares a public class Core that has no members.
 */
package com.calvenia.core;

public class Core {
}
