/*
 * Closing helpers that accept null; closeQuietly also swallows the IOException, for finally blocks
 * where a failed close must not hide the first error.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    public static void close(Closeable closeable) throws IOException {
        if (closeable != null) {
            closeable.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            close(closeable);
        } catch (IOException ignored) {
        }
    }
}
