// Stand-in for the native card detector libCardRegion.so (not rebuilt; no native build here), used
// by CardRegion where the library can't be loaded. detect(data, width, height) takes an upright
// width x height frame whose luma (Y) plane holds it as the camera gives it, a quarter turn round
// (rows of `height` pixels), as NewDetectActivity's turned preview hands it on. It looks for one
// bright area on a darker background: none gives null; an area whose sides have an ID card's
// proportions (1.4 to 1.8) gives status 0 with its four upright corners, any other status 1. A
// status-0 area that fills its box and at least a fifth of the frame is confident, and getPicBMP
// then gives that area, upright, as an encoded (PNG) image.
package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

final class CardRegionStandIn {
    private static final int BRIGHTER_THAN_MEAN = 40;
    private static int[] sRect;
    private static byte[] sPicture;

    private CardRegionStandIn() {
    }

    static synchronized DetectInfo detect(byte[] data, int width, int height) {
        sRect = null;
        sPicture = null;
        int n = width * height;
        if (data == null || width <= 0 || height <= 0 || data.length < n) {
            return null;
        }
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += data[i] & 0xff;
        }
        int threshold = (int) (sum / n) + BRIGHTER_THAN_MEAN;
        int minX = width, minY = height, maxX = -1, maxY = -1, count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (luma(data, width, height, x, y) > threshold) {
                    count++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (count == 0) {
            return null;
        }
        int w = maxX - minX + 1, h = maxY - minY + 1;
        sRect = new int[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY};
        DetectInfo info = new DetectInfo();
        for (int i = 0; i < 4; i++) {
            info.points[i].x = sRect[2 * i];
            info.points[i].y = sRect[2 * i + 1];
        }
        float ratio = (float) Math.max(w, h) / Math.min(w, h);
        info.status = ratio >= 1.4f && ratio <= 1.8f ? 0 : 1;
        info.confidence = info.status == 0 && count >= 0.9f * w * h && w * h >= n / 5;
        if (info.confidence) {
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int l = luma(data, width, height, minX + x, minY + y);
                    pixels[y * w + x] = 0xff000000 | l << 16 | l << 8 | l;
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            sPicture = out.toByteArray();
        }
        return info;
    }

    /** The upright pixel (x, y), from the camera's plane turned a quarter clockwise. */
    private static int luma(byte[] data, int width, int height, int x, int y) {
        return data[(width - 1 - x) * height + y] & 0xff;
    }

    static synchronized byte[] getPicBMP() {
        return sPicture;
    }

    static synchronized int[] getRect() {
        return sRect;
    }

    static synchronized void destroy() {
        sRect = null;
        sPicture = null;
    }
}
