/*
 * Helpers for storage-size reporting: the total bytes of a directory's direct entries, and a total
 * as a short string.
 */
package com.talrivan.logger.storage;

import java.io.File;
import java.util.Locale;

final class StoragePathUtil {
    private static final double KB = 1024.0D;
    private static final double MB = 1048576.0D;
    private static final double GB = 1.073741824E9D;

    static String fileSizeStr(long size) {
        double bytes = size;
        // Picks K, M or G by binary thresholds with one decimal; under 1024 bytes gives an empty
        // string, e.g. 1536 gives 1.5K.
        return bytes < KB?"":(bytes < MB?String.format(Locale.UK, "%.1f", new Object[]{Double.valueOf(bytes / KB)}) + "K":(bytes < GB?String.format(Locale.UK, "%.1f", new Object[]{Double.valueOf(bytes / MB)}) + "M":String.format(Locale.UK, "%.1f", new Object[]{Double.valueOf(bytes / GB)}) + "G"));
    }

    /**
     * Does not recurse; null, non-directory or unlistable input gives 0.
     */
    static long  getFileSize(File dir) {
        long total = 0L;
        if(dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files != null && files.length > 0) {
                for(File entry : files) {
                    total += entry.length();
                }
            }
        }

        return total;
    }
}
