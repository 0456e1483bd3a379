/*
 * Declares a generic LruCache and a nested Entry class, neither with members.
 */
package com.calvenia.core.utils;

public class LruCache<T, Y> {

    public static final class Entry<Y> {
    }
}
