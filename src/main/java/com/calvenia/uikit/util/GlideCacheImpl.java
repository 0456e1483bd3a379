/*
 * Implements ICache without declaring any fields or methods of its own.
 */
package com.calvenia.uikit.util;

import com.calvenia.core.ICache;

public class GlideCacheImpl implements ICache {
}
