/*
 * Declares a generic interface that has no members.
 */
package com.calvenia.core;

public interface CompletionListener<T> {
}
