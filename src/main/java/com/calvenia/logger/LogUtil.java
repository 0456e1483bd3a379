/*
 * Picks at most four log files out of those LogUtils reports. Each file name is split on
 * underscores, and parts one to three are parsed as integers. The parsed wrappers are then sorted
 * with the largest numbers first and the top entries are kept. The public enabled flag is not read
 * by this method.
 */
package com.calvenia.logger;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LogUtil {

    public static boolean enabled;

    public static ArrayList<File> getRecentLogFiles() {
        // Copied into a new list, so the later work never touches the collection LogUtils
        // returned.
        ArrayList<File> logFiles = new ArrayList<>(LogUtils.getLogFiles());
        // With no log files, the empty copy is returned and no parsing happens.
        if (logFiles.isEmpty()) {
            return logFiles;
        }

        ArrayList<FileWrapper> fileWrappers = new ArrayList<>(logFiles.size());
        for (File logFile : logFiles) {
            // Example: log_2_15_9 gives 2, 15 and 9, and any further parts are ignored. A name
            // with fewer than four parts, or with a non-integer part, makes this method throw.
            String[] seqs = logFile.getName().split("_");
            fileWrappers.add(
                    new FileWrapper(logFile,
                            Integer.parseInt(seqs[1]),
                            Integer.parseInt(seqs[2]),
                            Integer.parseInt(seqs[3])));
        }

        Collections.sort(fileWrappers, new FileWrapperComparator());
        // Example: with six files, only the first four after sorting are returned.
        final int takeSize = fileWrappers.size() > 4 ? 4 : fileWrappers.size();
        ArrayList<File> resultFiles = new ArrayList<>(takeSize);
        for (int i = 0; i < takeSize; ++i) {
            resultFiles.add(fileWrappers.get(i).file);
        }
        return resultFiles;
    }

    public static class FileWrapper {

        public final File file;
        public final int seq1;
        public final int seq2;
        public final int seq3;

        public FileWrapper(File file, int seq1, int seq2, int seq3) {
            this.file = file;
            this.seq1 = seq1;
            this.seq2 = seq2;
            this.seq3 = seq3;
        }
    }
}
