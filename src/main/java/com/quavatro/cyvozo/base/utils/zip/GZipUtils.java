/*
 * Compresses and decompresses gzip data, either between byte arrays or between files, by wrapping
 * the java.util.zip gzip streams around byte-array or file streams and copying through
 * Files.copyStream. Each method opens its own streams and closes them in a finally block through
 * IOUtils.closeQuietly. IOExceptions from reading or writing reach the caller.
 */
package com.quavatro.cyvozo.base.utils.zip;

import com.quavatro.cyvozo.base.utils.guava.Preconditions;
import com.quavatro.cyvozo.base.utils.io.Files;
import com.quavatro.cyvozo.base.utils.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {
    /**
     * The GZIPInputStream constructor reads the gzip header at once, so non-gzip input fails with
     * an IOException before any copying. bytes.length only sets the buffer's starting size.
     */
    public static byte[] unGzip(byte[] bytes) throws IOException {
        GZIPInputStream unZipper = null;
        ByteArrayOutputStream baos = null;
        try {
            unZipper = new GZIPInputStream(new ByteArrayInputStream(bytes));
            baos = new ByteArrayOutputStream(bytes.length);
            Files.copyStream(unZipper, baos);
            baos.flush();
            return baos.toByteArray();
        } finally {
            IOUtils.closeQuietly(baos);
            IOUtils.closeQuietly(unZipper);
        }
    }

    /**
     * finish writes the remaining compressed data and the gzip trailer into outputStream; this
     * must happen before toByteArray, or the array lacks them.
     */
    public static byte[] gzip(byte[] bytes) throws IOException {
        GZIPOutputStream gzipOuputStream = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            gzipOuputStream = new GZIPOutputStream(outputStream);
            gzipOuputStream.write(bytes, 0, bytes.length);
            gzipOuputStream.finish();
            gzipOuputStream.flush();
            outputStream.flush();
            byte[] ret = outputStream.toByteArray();
            return ret;
        } finally {
            IOUtils.closeQuietly(gzipOuputStream);
        }
    }

    /**
     * A missing fileIn is rejected through Preconditions.checkArgument before any stream opens; an
     * existing fileOut is overwritten by FileOutputStream.
     */
    public static void zipFile(File fileIn, File fileOut) throws IOException {
        Preconditions.checkArgument(fileIn.exists());
        GZIPOutputStream zipOut = null;
        FileOutputStream fileOutStream = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(fileIn);
            fileOutStream = new FileOutputStream(fileOut);
            zipOut = new GZIPOutputStream(fileOutStream);
            Files.copyStream(in, zipOut);
            zipOut.finish();
            zipOut.flush();
        } finally {
            IOUtils.closeQuietly(zipOut);
            IOUtils.closeQuietly(fileOutStream);
            IOUtils.closeQuietly(in);
        }
    }

    public static void unZipFile(File zipFile, File outFile) throws IOException {
        GZIPInputStream gzipIn = null;
        FileInputStream zipIn = null;
        FileOutputStream fileOut = null;
        try {
            zipIn = new FileInputStream(zipFile);
            gzipIn = new GZIPInputStream(zipIn);
            fileOut = new FileOutputStream(outFile);
            Files.copyStream(gzipIn, fileOut);
            fileOut.flush();
        } finally {
            IOUtils.closeQuietly(gzipIn);
            IOUtils.closeQuietly(zipIn);
            IOUtils.closeQuietly(fileOut);
        }
    }
}
