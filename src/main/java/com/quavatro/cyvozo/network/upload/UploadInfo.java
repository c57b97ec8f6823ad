package com.quavatro.cyvozo.network.upload;

/**
 * State of one upload task.
 */
public class UploadInfo {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int UPLOADING = 2;
    public static final int FINISH = 3;
    public static final int ERROR = 4;

    public String taskKey;
    public String url;
    public int state = NONE;
    public long totalLength;
    public long uploadLength;
    /**
     * Fraction from 0 to 1.
     */
    public float progress;
    /**
     * Bytes per second.
     */
    public long networkSpeed;
}
