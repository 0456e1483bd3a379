/*
 * Routes the app's logging interface to two sinks: every message goes to LogUtils, which init sets
 * up to write files kept for seven days, and, while LogUtil.enabled is set, also to BuglyLog. init
 * has to run before logging so the file settings and the enabled flag are in place. getDeviceInfo
 * builds a plain text report of device, app version and storage sizes, and getLogs returns a
 * Single built on io and main-thread schedulers.
 */
package com.calvenia.vpn.service;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.repository.DispatchHandler;
import com.calvenia.logger.LogUtil;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicInteger;

public class LoggerImpl implements ILogger {
    public static final AtomicInteger counter = new AtomicInteger(0);
    public static LoggerImpl instance;

    /**
     * Each size is block count times block size from StatFs, e.g. 1,000,000 blocks of 4,096 bytes
     * report 4,096,000,000 bytes; the long product keeps large volumes from overflowing an int.
     */
    public static String getDeviceInfo() {
        StringBuilder builder = new StringBuilder("Terminal: Android\nBrand: ").append(Build.BRAND).append("\nModel: ")
                .append(Build.MODEL).append("\nOSVersion: Android ").append(Build.VERSION.RELEASE).append("\nRom: ")
                .append(RomUtils.getRomInfo()).append("\nPackage: ").append(Utils.getApp().getPackageName()).append("\nVersion: ")
                .append(AppUtils.getAppVersionName()).append("(").append(AppUtils.getAppVersionCode()).append(")\nInternalTotalSize: ");
        String internalPath = Environment.getDataDirectory().getAbsolutePath();
        long internalTotalSize;
        if (TextUtils.isEmpty(internalPath)) {
            internalTotalSize = 0L;
        } else {
            StatFs fs = new StatFs(internalPath);
            long blockSize = fs.getBlockSizeLong();
            internalTotalSize = fs.getBlockCountLong() * blockSize;
        }
        builder.append(internalTotalSize).append(" bytes\nInternalAvailableSize: ");
        String internalAvailablePath = Environment.getDataDirectory().getAbsolutePath();
        long internalAvailableSize;
        if (TextUtils.isEmpty(internalAvailablePath)) {
            internalAvailableSize = 0L;
        } else {
            StatFs fs = new StatFs(internalAvailablePath);
            long blockSize = fs.getBlockSizeLong();
            internalAvailableSize = fs.getAvailableBlocksLong() * blockSize;
        }
        builder.append(internalAvailableSize).append(" bytes\nExternalTotalSize: ");
        String externalPath;
        // External sizes stay 0 unless the storage state is exactly "mounted", so read-only or
        // removed media report 0 bytes.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            externalPath = "";
        }
        long externalTotalSize;
        if (TextUtils.isEmpty(externalPath)) {
            externalTotalSize = 0L;
        } else {
            StatFs fs = new StatFs(externalPath);
            long blockSize = fs.getBlockSizeLong();
            externalTotalSize = fs.getBlockCountLong() * blockSize;
        }
        builder.append(externalTotalSize).append(" bytes\nExternalAvailableSize: ");
        String externalAvailablePath = "";
        if ("mounted".equals(Environment.getExternalStorageState())) {
            externalAvailablePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        long externalAvailableSize = 0L;
        if (!TextUtils.isEmpty(externalAvailablePath)) {
            StatFs fs = new StatFs(externalAvailablePath);
            long blockSize = fs.getBlockSizeLong();
            externalAvailableSize = fs.getAvailableBlocksLong() * blockSize;
        }
        return builder.append(externalAvailableSize).append(" bytes\n").toString();
    }

    public static LoggerImpl getInstance() {
        if (instance == null) {
            instance = new LoggerImpl();
        }
        return instance;
    }

    public static void init() {
        // Bugly forwarding is switched on only in the main process, whose name equals the package
        // name; other processes of the app still write to the log files.
        LogUtil.enabled = Utils.getApp().getPackageName().equals(ProcessUtils.getCurrentProcessName());
        LogUtils.Config config = LogUtils.getConfig();
        // File output on and console off, with no header or border decoration, and files older
        // than seven days removed.
        config.setLog2FileSwitch(true);
        config.setConsoleSwitch(false);
        config.setLogHeadSwitch(false);
        config.setBorderSwitch(false);
        config.setSaveDays(7);
        // Writes an app package and version header as the first entry once the configuration is
        // set.
        LogUtils.log(4, "com.calvenia.logger.LogUtil", "App package: " + Utils.getApp().getPackageName() + "\nApp version: " + AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")\n");
    }

    @Override
    public SingleFlatMap getLogs() {
        // Nothing runs until a subscriber arrives: the source then starts on an io thread, its
        // result is delivered on the main thread and only then handed to the flat-map step created
        // with this logger.
        SingleObserveOn logsSingle = new SingleObserveOn<>(new SingleSubscribeOn<>(new SingleCreate<>(new DispatchHandler(26)), Schedulers.io()), AndroidSchedulers.mainThread());
        return new SingleFlatMap<>(logsSingle, new DispatchHandler(this));
    }

    @Override
    public void verbose(String msg) {
        // Each level method writes to LogUtils first, whatever the flag, so switching Bugly off
        // never drops the file copy.
        LogUtils.log(3, "ClashForAndroid", msg);
        if (LogUtil.enabled) {
            BuglyLog.d("ClashForAndroid", msg);
        }
    }

    @Override
    public void info(String tag, String msg) {
        LogUtils.log(5, tag, msg);
        if (LogUtil.enabled) {
            BuglyLog.w(tag, msg);
        }
    }

    @Override
    public void debug(String tag, String msg) {
        LogUtils.log(6, tag, msg);
        if (LogUtil.enabled) {
            BuglyLog.e(tag, msg);
        }
    }

    @Override
    public void error(String tag, String msg) {
        LogUtils.log(2, tag, msg);
        if (LogUtil.enabled) {
            BuglyLog.v(tag, msg);
        }
    }

    @Override
    public void errorWithException(String tag, String msg, Throwable th) {
        // Passes the throwable to both sinks so its stack trace is kept alongside the message.
        LogUtils.log(6, tag, msg, th);
        if (LogUtil.enabled) {
            BuglyLog.e(tag, msg, th);
        }
    }

    @Override
    public void warn(String tag, String msg) {
        LogUtils.log(4, tag, msg);
        if (LogUtil.enabled) {
            BuglyLog.i(tag, msg);
        }
    }
}
