package com.calvenia.uikit.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counter shared by album saves, so that file names made in the same millisecond differ.
 */
public final class AlbumUtil {
    public static final AtomicInteger counter = new AtomicInteger();

    private AlbumUtil() {
    }
}
