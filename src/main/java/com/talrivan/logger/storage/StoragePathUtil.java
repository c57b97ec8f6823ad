package com.talrivan.logger.storage;

import java.io.File;
import java.util.Locale;

final class StoragePathUtil {
    private static final double KB = 1024.0D;
    private static final double MB = 1048576.0D;
    private static final double GB = 1.073741824E9D;

    /**
     * Formats a byte count with one decimal, using Locale.UK so the separator is always a dot.
     * Anything under 1024 bytes, including zero and negative counts, gives an empty string. For
     * example, 1536 gives "1.5K" and 3145728 gives "3.0M".
     */
    static String fileSizeStr(long size) {
        double bytes = (double)size;
        return bytes < 1024.0D?"":(bytes < 1048576.0D?String.format(Locale.UK, "%.1f", new Object[]{Double.valueOf(bytes / 1024.0D)}) + "K":(bytes < 1.073741824E9D?String.format(Locale.UK, "%.1f", new Object[]{Double.valueOf(bytes / 1048576.0D)}) + "M":String.format(Locale.UK, "%.1f", new Object[]{Double.valueOf(bytes / 1.073741824E9D)}) + "G"));
    }

    /**
     * Adds up File.length() of the direct entries of dir only; nested folders are not descended
     * into. A null, missing or non-directory argument, or an unreadable listing, gives 0.
     */
    static long  getFileSize(File dir) {
        long total = 0L;
        if(dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files != null && files.length > 0) {
                File[] entries = files;
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    File entry = entries[i];
                    total += entry.length();
                }
            }
        }

        return total;
    }
}
