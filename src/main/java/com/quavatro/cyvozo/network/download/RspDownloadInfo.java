/*
 * Mutable record that DownloadManager fills and passes to listeners; state holds one of the
 * constants below.
 */
package com.quavatro.cyvozo.network.download;

import okhttp3.Call;

/**
 * State of one download task.
 */
public class RspDownloadInfo {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    public String url;
    public String filePath;
    /**
     * Volatile because halt on a caller thread and download on a pool thread both read and write
     * it.
     */
    public volatile int state = NONE;
    /**
     * -1 when the server sent no length.
     */
    public long totalLength;
    public long downloadLength;
    /**
     * Fraction from 0 to 1.
     */
    public float progress;

    DownloadListener listener;
    /**
     * The running call, kept so halt can cancel it; download sets it under the manager's lock.
     */
    volatile Call call;
}
