/*
 * Writes a ByteBuffer to a file through a FileChannel and reports success as a boolean. Any
 * exception is printed and yields false.
 */
package com.peldanex.pag.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AudioSaver {
    public static boolean save(File audioFile, ByteBuffer audioBytes) {
        FileOutputStream fos = null;
        FileChannel fileChannel = null;
        try {
            fos = new FileOutputStream(audioFile);
            fileChannel = fos.getChannel();
            fileChannel.write(audioBytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the stream and the channel are closed whatever happened. Errors while closing
            // are only printed and do not change the result.
            close(fos);
            close(fileChannel);
        }
        return false;
    }

    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
