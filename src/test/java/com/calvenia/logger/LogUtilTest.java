/*
 * Checks that LogUtil.getRecentLogFiles returns the four newest log files in the LogUtils
 * directory, newest first, by the date in their names. Six empty files named
 * prefix_YYYY_MM_DD_app.txt are made in a cleared directory in mixed date order; the two oldest
 * are left out.
 */
package com.calvenia.logger;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Test
    public void keepsTheFourNewestDailyLogFiles() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        File dir = new File(LogUtils.getConfig().getDir());
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        String prefix = LogUtils.getConfig().getFilePrefix();
        for (String day : new String[]{"2025_01_01", "2026_01_05", "2025_09_09", "2026_10_01", "2026_01_06", "2025_01_02"}) {
            new File(dir, prefix + "_" + day + "_app.txt").createNewFile();
        }
        List<String> names = new ArrayList<>();
        for (File file : LogUtil.getRecentLogFiles()) {
            // Drops the prefix and its underscore so only the date and suffix are compared.
            names.add(file.getName().substring(prefix.length() + 1));
        }
        assertEquals(List.of("2026_10_01_app.txt", "2026_01_06_app.txt", "2026_01_05_app.txt", "2025_09_09_app.txt"), names);
    }
}
