/*
 * Static front to the CardRegion native library. loadLibrary must run first, because only it sets
 * sStandIn, which decides whether each later call goes to the native methods or to
 * CardRegionStandIn. init and release are synchronized and paired through isInited, while detect,
 * getRect and getPicBMP route their calls without checking it.
 */
package com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect;

public class CardRegion {
    private static boolean isInited = false;
    /** Set when libCardRegion can't be loaded: the calls then go to its Java stand-in. */
    private static boolean sStandIn = false;
    private static native void nativeDestroy();
    private static native DetectInfo nativeDetect(byte[] data, int width, int height);

    private static native int nativeInit(int width, int height, int channels,
                                                 int stride, int inputType);

    private static native byte[] nativeGetPicBMP();

    private static native int []  nativeGetRect(byte[] data, int width, int height, int theta, int cutsize_ratio);

    public static int[]  getRect(byte[] data, int width, int height, int theta, int cutsize_ratio) {
        return sStandIn ? CardRegionStandIn.getRect() : (nativeGetRect(data, width, height,theta,cutsize_ratio));
    }

    /**
     * Runs at most once until release, so a second call keeps the first width, height, channels,
     * stride and inputType.
     */
    public static synchronized void init(int width, int height, int channels,
                                         int stride, int inputType) {
        if (isInited) {
            return;
        }
        isInited = true;
        if (!sStandIn) nativeInit(width, height, channels, stride, inputType);
    }

    /**
     * Does nothing unless init ran, and afterwards lets init run again.
     */
    public static synchronized void release() {
        if (!isInited) {
            return;
        }
        isInited = false;
        if (sStandIn) CardRegionStandIn.destroy(); else nativeDestroy();
    }

    /** Loads libCardRegion, or turns to the stand-in where the library isn't there. */
    public static void loadLibrary() {
        try {
            System.loadLibrary("CardRegion");
        } catch (UnsatisfiedLinkError e) {
            sStandIn = true;
        }
    }

    /**
     * Takes a frame's bytes with its width and height and returns the DetectInfo from whichever
     * backend sStandIn selected.
     */
    public static DetectInfo detect(byte[] data, int width, int height) {
        DetectInfo info = sStandIn ? CardRegionStandIn.detect(data, width, height) : nativeDetect(data, width, height);
        return info;
    }

    public static byte[] getPicBMP() {
        byte[] data = sStandIn ? CardRegionStandIn.getPicBMP() : nativeGetPicBMP();
        return data;
    }
}
