/*
 * Declares a class holding three empty nested static final classes.
 */
package com.calvenia.core.utils;

public class RetroLoadLibrary {

    public static final class V14 {
    }

    public static final class V23 {
    }

    public static final class V25 {
    }
}
