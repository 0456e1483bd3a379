/*
 * Formats strings with String.format, using the app context's language as the locale.
 */
package com.calvenia.core.utils;

import com.blankj.utilcode.util.LanguageUtils;

public class I18nUtil {

    public static String format(String multi, Object... args) {
        return String.format(LanguageUtils.getAppContextLanguage(), multi, args);
    }
}
