package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the MMKV library (com.tencent:mmkv): its native store loads only on Android, so
 * this keeps each store id as one properties file under filesDir/mmkv, rewritten on every change.
 * Carries the real names the app calls, plus the app's own helpers that save and read the
 * installed version code ("common") and the total connection time ("app").
 */
public class MMKV {
    private static final String INSTALLED_VERSION_KEY = "common_installed_version_code";
    private static final String TOTAL_DURATION_KEY = "app_total_duration";

    private static final Map<String, MMKV> INSTANCES = new HashMap<>();
    private static File rootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public static String initialize(Context context) {
        synchronized (INSTANCES) {
            rootDir = new File(context.getFilesDir(), "mmkv");
            return rootDir.getAbsolutePath();
        }
    }

    public static MMKV mmkvWithID(String mmapID) {
        synchronized (INSTANCES) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            File file = new File(rootDir, mmapID + ".properties");
            MMKV mmkv = INSTANCES.get(file.getAbsolutePath());
            if (mmkv == null) {
                mmkv = new MMKV(file);
                INSTANCES.put(file.getAbsolutePath(), mmkv);
            }
            return mmkv;
        }
    }

    public synchronized String decodeString(String key) {
        return values.getProperty(key);
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public void removeValueForKey(String key) {
        put(key, null);
    }

    /** Saves the installed app version code. */
    public boolean saveInstalledVersionCode(int versionCode) {
        return put(INSTALLED_VERSION_KEY, String.valueOf(versionCode));
    }

    /** The saved installed version code, -1 if none was saved. */
    public synchronized int installedVersionCode() {
        String value = values.getProperty(INSTALLED_VERSION_KEY);
        return value == null ? -1 : Integer.parseInt(value);
    }

    /** Saves the total connection time in milliseconds. */
    public boolean saveTotalDuration(long totalDuration) {
        return put(TOTAL_DURATION_KEY, String.valueOf(totalDuration));
    }

    /** The saved total connection time in milliseconds, 0 if none was saved. */
    public synchronized long totalDuration() {
        String value = values.getProperty(TOTAL_DURATION_KEY);
        return value == null ? 0L : Long.parseLong(value);
    }

    private synchronized boolean put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        File dir = file.getParentFile();
        File tmp = new File(dir, file.getName() + ".tmp");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            values.store(out, null);
        } catch (IOException ex) {
            return false;
        }
        return tmp.renameTo(file);
    }
}
