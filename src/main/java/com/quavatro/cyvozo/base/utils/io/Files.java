/*
 * Small blocking file and stream helpers; toString and readLines open the file and close it
 * themselves, even when reading fails.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Files {

    private Files() {
    }

    /**
     * Copies everything left in the input to the output; closes neither.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads in chunks of at most 8 KB, so memory use does not grow with the stream's length.
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at end of stream, and n may be less than the buffer size, so only n
        // bytes are written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String toString(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            // The whole file is held in memory before it is decoded.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static List<String> readLines(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            List<String> lines = new ArrayList<>();
            String line;
            // readLine strips line terminators; an empty file gives an empty list.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }
}
