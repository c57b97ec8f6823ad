/*
 * Computes MD5 digests of files by streaming them through a buffered reader in 4096-byte blocks,
 * so a large file never has to fit in memory. md5ForLargeFile and getMd5Digest both open the file,
 * pass the stream to updateDigest and close it on every path. They differ only in output and
 * failure value: a hex string or an empty string, versus raw bytes or null after a log line.
 * encodeToString turns bytes from getMd5Digest into hex.
 */
package com.quavatro.cyvozo.file.upload.utils;

import android.util.Log;

import com.quavatro.cyvozo.tracker.utils.Hex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import com.quavatro.cyvozo.base.utils.io.IOUtils;

public class IKUploadMd5Utils {
    private static final int BUFFER_SIZE = 4096;

    private IKUploadMd5Utils() {
    }

    /**
     * Returns the hex MD5 of the file, or an empty string when opening or reading fails, a missing
     * file included.
     */
    public static String md5ForLargeFile(File file) {
        InputStream bis = null;
        String ret = "";
        try {
            InputStream bis2 = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            try {
                ret = Hex.encodeHexString(updateDigest(new byte[BUFFER_SIZE], MessageDigest.getInstance("md5"), bis2).digest());
                IOUtils.closeQuietly(bis2);
                return ret;
            } catch (Exception e) {
                bis = bis2;
                IOUtils.closeQuietly(bis);
                return ret;
            } catch (Throwable th2) {
                bis = bis2;
                IOUtils.closeQuietly(bis);
                throw th2;
            }
        } catch (Exception e2) {
            IOUtils.closeQuietly(bis);
            return ret;
        } catch (Throwable th3) {
            IOUtils.closeQuietly(bis);
            throw th3;
        }
    }

    /**
     * Returns the 16 raw MD5 bytes, or null after logging when the file can't be opened or read.
     */
    public static byte[] getMd5Digest(File file) {
        byte[] md5Bytes = null;
        InputStream bis = null;
        try {
            InputStream bis2 = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            try {
                md5Bytes = updateDigest(new byte[BUFFER_SIZE], MessageDigest.getInstance("md5"), bis2).digest();
                IOUtils.closeQuietly(bis2);
                return md5Bytes;
            } catch (Exception e) {
                bis = bis2;
                Log.e("IKLog", "获取大文件的md5出错");
                IOUtils.closeQuietly(bis);
                return md5Bytes;
            } catch (Throwable th2) {
                bis = bis2;
                IOUtils.closeQuietly(bis);
                throw th2;
            }
        } catch (Exception e2) {
            Log.e("IKLog", "获取大文件的md5出错");
            IOUtils.closeQuietly(bis);
            return md5Bytes;
        } catch (Throwable th3) {
            IOUtils.closeQuietly(bis);
            throw th3;
        }
    }

    /**
     * Null input gives null, so a failed getMd5Digest result can be passed straight through.
     */
    public static String encodeToString(byte[] data) {
        if (data == null) {
            return null;
        }
        return Hex.encodeHexString(data);
    }

    /**
     * Feeds the stream into the digest until read returns -1; a read of 0 bytes just loops again.
     * Returns the same digest so callers can chain digest().
     */
    private static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream data) throws IOException {
        int read = data.read(buffer, 0, BUFFER_SIZE);
        while (read > -1) {
            digest.update(buffer, 0, read);
            read = data.read(buffer, 0, BUFFER_SIZE);
        }
        return digest;
    }
}
