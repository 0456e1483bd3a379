/*
 * Writes error messages to the Android log, tagged with this class's fully qualified name.
 */
package com.calvenia.core.utils;

import android.util.Log;

public class CommonUtil {

    public static void logError(String message) {
        Log.e(CommonUtil.class.getName(), message);
    }
}
