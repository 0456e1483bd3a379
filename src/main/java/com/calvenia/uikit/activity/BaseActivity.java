/*
 * Checks two conditions before any subclass builds its view. A crash lock file modified within the
 * last four seconds closes the whole task, and an app whose initialisation has neither started nor
 * finished is sent to the init screen. Returning false makes UIPreferenceActivity skip layout and
 * window setup.
 */
package com.calvenia.uikit.activity;

import android.os.Bundle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.utils.PathUtil;
import com.calvenia.uikit.UIKit;

import java.io.File;

public abstract class BaseActivity extends UIPreferenceActivity {

    @Override
    public boolean initBeforeView(Bundle savedInstanceState) {
        File lock = new File(PathUtil.getCrashLockPath());
        // lastModified is 0 for a missing lock file, so the gap becomes huge and the check passes.
        // Example: a lock touched 2500 ms ago gives 2500, which is at most 4000, so the task is
        // finished.
        long lastCrashTime = lock.lastModified();
        long crashSlopTime = System.currentTimeMillis() - lastCrashTime;
        // 如果4s内Crash过，finishAffinity
        if (crashSlopTime <= 4000) {
            ILogger logger = CentralHub.getInstance(ILogger.class);
            logger.info("com.calvenia.uikit.activity.BaseActivity", "Detect crash restart. Will finishAffinity. Class name: " + getClass().getName());
            finishAffinity();
            return false;
        }

        // 如果没有初始化，跳转到初始化页面
        if (!UIKit.getInstance().initProvider.isInitializing() && !UIKit.getInstance().initProvider.isInitialized()) {
            ILogger logger = CentralHub.getInstance(ILogger.class);
            logger.info("com.calvenia.uikit.activity.BaseActivity", "Detect not init. Will jump to init activity. Class name: " + getClass().getName());
            UIKit.getInstance().initProvider.launchInitActivity(this);
            finish();
            return false;
        }
        return true;
    }
}
