/*
 * Computes MD5 digests of strings, byte arrays, files and streams, as lowercase hex, uppercase hex
 * or Base64. Byte-array and memory-mapped file paths format the digest through bytesToHexString.
 * Stream paths read the whole input into memory and hash it with DigestUtils.md5Hex. Most failures
 * are printed and give null or an empty string. getFileMD5, getFilePathMD5 and md5CheckSum can
 * still throw IOException.
 */
package com.quavatro.cyvozo.network.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.cyvozo.base.utils.digest.DigestUtils;
import com.quavatro.cyvozo.base.utils.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Locale;

@Deprecated
public class MD5Utils {

    /**
     * Lowercase lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    @Deprecated
    public static String charsToHexString(char[] in) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while (i < in.length) {
            String s = Integer.toHexString(in[i] & 0xFF);
            if (s.length() == 1) stringBuilder.append('0');
            stringBuilder.append(s);
            i++;
        }
        return stringBuilder.toString();
    }


    @Deprecated
    public static String encode(String in) {
        // Null or empty input returns "" without hashing, rather than the digest of zero bytes.
        if (TextUtils.isEmpty(in))
            return "";

        // getBytes() uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        return encode(in.getBytes());
    }

    @Deprecated
    public static String encode(byte[] bytes) {
        String strDes = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            strDes = bytesToHexString(messageDigest.digest()); // to HexString
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This stays null if the digest step throws.
        return strDes;
    }

    private static String bytesToHexString(byte[] src) {
        int len = src.length;
        char chars[] = new char[len * 2];
        int k = 0;
        for (int i = 0; i < len; i++) {
            byte b6 = src[i];
            // The byte is sign-extended to int, but the shift and the mask keep only the high
            // nibble: 0xA7 (-89) becomes 0x0FFFFFFA, masked to 0xA, so the pair is "a7".
            chars[k++] = hexDigits[b6 >>> 4 & 15];
            chars[k++] = hexDigits[b6 & 15];
        }
        return new String(chars);

    }

    /**
     * 计算文件的MD5值
     */
    @Deprecated
    public static String getMD5OfFile(File file) {
        FileInputStream  in=null;
        String md5=null;
        try {
             in = new FileInputStream(file);
            FileChannel channel = in.getChannel();
            // The whole file is mapped read-only; a file larger than Integer.MAX_VALUE bytes makes
            // map throw, which is caught and gives null.
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(byteBuffer);

            String getMd5 = bytesToHexString(md5Digest.digest());
             // Unlike encode, this result is uppercase.
             md5 = getMd5.toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return md5;
    }

    @Deprecated
    public static String getMD5OfFileTOBase64(File file) {
        FileInputStream  in=null;
        String md5=null;
        try {
            in = new FileInputStream(file);
            FileChannel channel = in.getChannel();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(byteBuffer);
            // The 16-byte digest encodes to 24 Base64 characters, padding included.
            md5 = Base64Utils.encodeToString(md5Digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        // The trim runs only on a non-empty result, so a failure still returns null.
        if (!TextUtils.isEmpty(md5)) {
           return md5.trim();
        }
        return md5;
    }

    /**
     * 计算输入流内容的MD5值，失败时返回空字符串
     */
    @Deprecated
    public static String geFileInputStreamMD5(InputStream in) {
        // Starting from "" means any failure returns an empty string, not null.
        String md5 = "";

        try {
            // The whole stream is buffered in memory before hashing, so memory use grows with the
            // input size.
            byte[] data = inputToByteArray(in);
            md5 = DigestUtils.md5Hex(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(md5)) {
             return md5.trim();
        }
        return md5;
    }
    @Deprecated
    public static String getFileMD5(File file) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return geFileInputStreamMD5(in);
        } finally {
            IOUtils.close(in);
        }
    }
    @Deprecated
    public static String getFilePathMD5(String filePath) throws IOException {
        // The stream is opened before the try, so a missing file throws FileNotFoundException and
        // there is nothing to close.
        FileInputStream in = new FileInputStream(filePath);
        try {
            return geFileInputStreamMD5(in);
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * 检查文件校验和
     *
     * @param in the file to be checked.
     * @param md5sum The md5sum value needed to be verified with.
     * @return Whether file check sum is verified.
     * @throws IOException
     */
    @Deprecated
    public static boolean md5CheckSum(InputStream in, String md5sum) throws IOException {
        String md5 = geFileInputStreamMD5(in);
        if (md5 == null)
            return false;
        // The comparison is exact and case-sensitive. A failed read gives "", so it never matches
        // a non-empty md5sum.
        if (md5.equals(md5sum))
            return true;
        else
            return false;
    }

    /**
     * CopyStream inputStrem--bytes[]
     */
    private static byte[] inputToByteArray(InputStream in) throws Exception {
        ByteArrayOutputStream ansout = new ByteArrayOutputStream();
        // The stream is read in 4096-byte chunks until read returns -1, and only the c bytes
        // filled by each read are copied.
        byte[] b = new byte[4096];
        int c = 0;
        while ((c = in.read(b)) != -1) {
            ansout.write(b, 0, c);
        }
        return ansout.toByteArray();
    }

}
