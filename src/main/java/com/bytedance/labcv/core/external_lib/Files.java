/*
 * Package-private, non-instantiable helpers for recursive deletion, touching a file, copying with
 * a byte count, and null checks.
 */
package com.bytedance.labcv.core.external_lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Files {
    private Files() {
    }

    /**
     * Depth-first: listFiles returns null for a plain file, which ends the recursion. The return
     * value reflects only deleting the top entry itself.
     */
    static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirectory(file);
            }
        }

        return dir.delete();
    }

    static void touch(File file) throws IOException {
        checkNotNull(file);
        // Creates the file if it is absent; otherwise it updates the modification time, and it
        // throws only when both fail.
        if (!file.createNewFile() && !file.setLastModified(System.currentTimeMillis())) {
            throw new IOException("Unable to update modification time of " + file);
        }
    }

    /**
     * Copies in 8192-byte chunks and returns the total byte count. dest is opened before src, so
     * dest can already be created or truncated when opening src fails. The nested finally closes
     * the output even if closing the input throws.
     */
    static long copy(File src, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        long count;
        try {
            os = new FileOutputStream(dest);
            is = new FileInputStream(src);
            byte[] buffer = new byte[8192];
            count = 0L;
            int r = is.read(buffer);
            while (r >= 0) {
                os.write(buffer, 0, r);
                count += r;
                r = is.read(buffer);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }

        return count;
    }

    static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }
}
