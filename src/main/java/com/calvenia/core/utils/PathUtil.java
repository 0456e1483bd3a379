/*
 * Keeps shared path strings in static fields. Only the crash-lock path is computed here: lazily on
 * first request, under the app files directory, with the package name as a subdirectory.
 */
package com.calvenia.core.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

public class PathUtil {

    public static String rootPath;

    public static String tempPath;

    public static String dataPath;

    public static String getCrashLockPath() {
        // Recomputed whenever the field is empty; with no locking, concurrent first calls may each
        // compute the same value.
        if (TextUtils.isEmpty(crashLockPath)) {
            File filesDir = Utils.getApp().getFilesDir();
            crashLockPath = PathUtils.join(
                    filesDir == null ? "" : filesDir.getAbsolutePath(),
                    "app/crash/" + Utils.getApp().getPackageName() + "/crash.lock"
            );
        }
        return crashLockPath;
    }

    public static String crashLockPath;

    public static String albumPath;
}
