/*
 * Compresses and decompresses byte arrays in memory with gzip. unzip streams the input through
 * GZIPInputStream in 2 KB chunks and lets IOException from malformed data propagate once both
 * streams are closed. zip writes everything through GZIPOutputStream and reads the buffer only
 * after closing it.
 */
package com.wellara.conn.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {

    public static byte[] unzip(byte[] content) throws IOException {

        GZIPInputStream gis = null;
        ByteArrayOutputStream bos = null;

        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(content));
            // The input length only sets the starting capacity; the buffer grows when the
            // decompressed data is larger.
            bos = new ByteArrayOutputStream(content.length);

            copyStream(gis, bos);
            bos.flush();
            return bos.toByteArray();

        } finally {
            closeQuietly(bos);
            closeQuietly(gis);
        }
    }

    private static void copyStream(InputStream is, OutputStream out) throws IOException{
        byte[] buffer = new byte[2048];
        int read;
        // read returns -1 at the end of the stream; a read of zero bytes just loops again.
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        }catch (IOException e){
            e.printStackTrace();
        }
    }


    public static byte[] zip(byte[] data) {
        byte[] b = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(data);
            gos.flush();
        } catch (IOException e) {
            // On a write failure the error is printed, and the bytes written so far are returned.
            e.printStackTrace();
        } finally {
            if (gos != null) {
                try {
                    // close writes the gzip trailer, so the toByteArray below holds a complete
                    // stream only after this runs.
                    gos.close();
                } catch (IOException e) {
                }
            }
        }

        b = bos.toByteArray();
        return b;
    }
}
