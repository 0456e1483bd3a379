/*
 * An uncaught-exception handler that marks a crash by recreating an empty file at the crash lock
 * path, then finishes all activities and ends the process. An existing file is deleted first so
 * that the marker is new. If the delete fails or the parent directory can't be made, the file step
 * is skipped but shutdown still runs.
 */
package com.calvenia.uikit.util;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.calvenia.core.utils.PathUtil;

import java.io.File;
import java.io.IOException;

public class CrashCollectHandler implements Thread.UncaughtExceptionHandler {

    public static volatile CrashCollectHandler instance;

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {

        File crashFile = FileUtils.getFileByPath(PathUtil.getCrashLockPath());

        if(crashFile!=null && (!crashFile.exists()|| crashFile.delete())){
            if(FileUtils.createOrExistsDir(crashFile.getParentFile())){
                try {
                    crashFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ActivityUtils.finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
