/*
 * Creates one DownloadManager and one UploadManager when the class loads and returns the same
 * instances to every caller, so all download tasks share one task map.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.upload.UploadManager;

/**
 * Holds the process-wide download and upload queues.
 */
public class NetworkService {
    private static final DownloadManager sDownloadManager = new DownloadManager();
    private static final UploadManager sUploadManager = new UploadManager();

    public static DownloadManager getDownloadManager() {
        return sDownloadManager;
    }

    public static UploadManager getUploadManager() {
        return sUploadManager;
    }
}
