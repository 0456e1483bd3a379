/*
 * Stand-in for the Bugly crash-reporting service, whose SDK would send reports to its maker's
 * servers. It keeps what the app hands it in memory and writes caught exceptions to the Android log;
 * nothing is sent anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static String appId;
    public static String userId;
    public static String deviceId;
    public static UserStrategy strategy;
    public static final Map<String, String> userData = new HashMap<>();

    public static class UserStrategy {
        public String deviceModel;
        public String appChannel;
        public boolean uploadProcess;

        public UserStrategy(Context context) {
        }

        public UserStrategy setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }
    }

    /**
     * Only stores appId and strategy, ignoring context and debug, and installs no handler for
     * uncaught exceptions, unlike Bugly, which records crashes from then on.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }

    public static void setDeviceId(Context context, String deviceId) {
        CrashReport.deviceId = deviceId;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception (user " + userId + ")", throwable);
    }
}
