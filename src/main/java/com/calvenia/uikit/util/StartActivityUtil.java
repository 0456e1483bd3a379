package com.calvenia.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Starts an activity from the top activity, or from the application context in a new task when
 * no activity is open.
 */
public final class StartActivityUtil {
    private static final StartActivityUtil instance = new StartActivityUtil();

    public static StartActivityUtil getInstance() {
        return instance;
    }

    public static void startActivity(Intent intent) {
        Activity top = ActivityUtils.getTopActivity();
        Context context = top;
        if (context == null) {
            context = Utils.getApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
