/*
 * Sorts log file wrappers so the largest sequence numbers come first, which lets LogUtil take its
 * picks from the front.
 */
package com.calvenia.logger;

import java.util.Comparator;

public final class FileWrapperComparator implements Comparator<LogUtil.FileWrapper> {

    // Orders by seq1, then seq2, then seq3, each descending.
    @Override
    public final int compare(LogUtil.FileWrapper o1, LogUtil.FileWrapper o2) {
        if (o1.seq1 == o2.seq1) {
            if (o1.seq2 == o2.seq2) {
                // Example: a seq3 of 5 against 8 gives 3, so the wrapper with 8 sorts first.
                return o2.seq3 - o1.seq3;
            }
            return o2.seq2 - o1.seq2;
        }
        return o2.seq1 - o1.seq1;
    }
}
