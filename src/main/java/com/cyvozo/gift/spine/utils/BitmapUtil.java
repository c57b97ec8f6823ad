/*
 * Decodes, downsamples and rescales bitmaps from streams, byte arrays or HTTP URLs.
 * getBitmapFromNetAndCompress opens the connection and hands its stream to
 * parseAndResizeBitmapForBlur. That method buffers the whole stream in memory, runs
 * decodeDimensions for a bounds-only pass, picks a power-of-two sample size and then decodes the
 * pixels. getBitmapFomBuffer decodes at full size, and getResizedBitmap scales an existing bitmap
 * to an exact size. In the decoding paths, decode, IO and out-of-memory failures come back as
 * null.
 */
package com.cyvozo.gift.spine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BitmapUtil {

    /**
     * Temp storage handed to BitmapFactory for the bounds-only decode: 16 * 384 = 6144 bytes,
     * allocated fresh on each call.
     */
    private static final int DECODE_BUFFER_SIZE = 16 * 384;// 6 Kb
    /**
     * Read buffer length for parseAndResizeBitmapForBlur; each call reads into its own array of
     * this length, so concurrent calls do not share bytes.
     */
    private static final int BUF_SIZE = 2048;

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: a 200x100 source scaled to
     * 100x100 gives factors 0.5 and 1.0. The filter flag true asks for filtered scaling.
     */
    public static Bitmap getResizedBitmap(Bitmap bgimage, int newWidth, int newHeight) {
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bgimage, 0, 0, bgimage.getWidth(), bgimage.getHeight(), matrix, true);
        return resizedBitmap;
    }

    public static Pair<Integer, Integer> decodeDimensions(final byte[] data) {
        return decodeDimensions(new ByteArrayInputStream(data));
    }

    /**
     * With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and returns no
     * pixel bitmap. BitmapFactory sets both to -1 when it cannot decode, which maps to null here.
     * The stream is consumed but not closed.
     */
    public static Pair<Integer, Integer> decodeDimensions(final InputStream is) {

        ByteBuffer bBuffer = ByteBuffer.allocate(DECODE_BUFFER_SIZE);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            opt.inTempStorage = bBuffer.array();
            BitmapFactory.decodeStream(is, null, opt);
            if (opt.outWidth == -1 || opt.outHeight == -1)
                return null;
            return new Pair<>(opt.outWidth, opt.outHeight);
        } finally {
            ((Buffer) bBuffer).clear();
        }
    }

    public static Bitmap parseAndResizeBitmapForBlur(InputStream inputStream, boolean isClose, Pair<Integer, Integer> toSize) {

        // The whole stream is copied into memory first because it is decoded twice, once for
        // bounds and once for pixels, and a network stream cannot be rewound.
        ByteArrayOutputStream os = new ByteArrayOutputStream(10240);
        byte[] inputByte = null;
        try {
            int read;
            byte[] buf = new byte[BUF_SIZE];
            while ((read = inputStream.read(buf)) > 0) {
                os.write(buf, 0, read);
            }
            os.flush();
            inputByte = os.toByteArray();
        } catch (IOException e1) {
            // A read error returns null; the finally block still closes the input when isClose is
            // set.
            return null;
        } finally {
            if (isClose)
                BitmapUtil.closeStream(inputStream);
            BitmapUtil.closeStream(os);
        }
        if (inputByte == null)
            return null;
        // A null size means the bytes are not a decodable image.
        Pair<Integer, Integer> size = decodeDimensions(inputByte);
        if (size == null) {
            return null;
        }
        // Doubles the sample size until both integer-divided sides fit toSize. For 1000x600 into
        // 240x240 it tries 1, 2 and 4 (250 > 240), then 8 gives 125x75 and stops.
        int scale = 1;
        while (size.first / scale > toSize.first || size.second / scale > toSize.second) {
            scale <<= 1;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inDither = false;
        // The decoded bitmap is about size/scale per side, so it can come out smaller than toSize.
        opt.inSampleSize = scale;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            return BitmapFactory.decodeByteArray(inputByte, 0, inputByte.length, opt);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Catches close failures so they do not escape a caller's finally block.
     */
    public static void closeStream(final Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {

        }
    }

    /**
     * Full-resolution ARGB_8888 decode with sample size 1. It returns null on out-of-memory or
     * when the bytes are not an image. inputByte must not be null.
     */
    public static Bitmap getBitmapFomBuffer(byte[] inputByte) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inDither = false;
        opt.inSampleSize = 1;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            return BitmapFactory.decodeByteArray(inputByte, 0, inputByte.length, opt);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Blocking HTTP fetch followed by a downsampled decode; call it off the main thread. isClose
     * is passed on as the close flag, so when true the stream is closed twice, and the second
     * close happens in the finally block. Returns null on any URL or IO error.
     */
    public static Bitmap getBitmapFromNetAndCompress(String path, boolean isClose, Pair<Integer, Integer> size) {
        URL url;
        Bitmap bitmap = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            inputStream = conn.getInputStream();
            // A null result from the parser is what this method returns.
            bitmap = BitmapUtil.parseAndResizeBitmapForBlur(inputStream, isClose, size);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This close covers the isClose=false case and any exception thrown before parsing;
            // disconnect then releases the connection.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }
}
