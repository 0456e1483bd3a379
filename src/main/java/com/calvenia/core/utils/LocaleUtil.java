/*
 * Holds a Language annotation that has no elements and is kept only in source.
 */
package com.calvenia.core.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocaleUtil {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Language {
    }
}
