/*
 * An empty class with no fields or methods, so it holds no state.
 */
package com.calvenia.uikit.manager;

public class CancelableLoadingManager {
}
