package com.calvenia.centralhub.services.permission;

import android.os.Build;

import com.blankj.utilcode.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Permission {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionGroup {
    }

    /**
     * Filled once when the class is first loaded, so Utils.getApp() must already be set up by
     * then. Callers get the shared array, so changing it changes it for everyone.
     */
    public static String[] storagePermissions;

    static {
        // Storage read permissions depend on the target SDK and the OS version
        if (Utils.getApp().getApplicationInfo().targetSdkVersion >= 33 && Build.VERSION.SDK_INT >= 33) {
            // Apps targeting SDK 33 or higher ask only for image media access when the device runs
            // API 33 or higher.
            storagePermissions = new String[]{
                    "android.permission.READ_MEDIA_IMAGES",
            };
        } else if (Build.VERSION.SDK_INT >= 29) {
            // This branch checks the device OS version, not the target SDK. From API 29 only read
            // access is requested.
            storagePermissions = new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
            };
        } else {
            // Below API 29 both read and write external storage are requested.
            storagePermissions = new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
            };
        }
    }
}
