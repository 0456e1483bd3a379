/*
 * Declares an interface ICache that has no members.
 */
package com.calvenia.core;

public interface ICache {
}
