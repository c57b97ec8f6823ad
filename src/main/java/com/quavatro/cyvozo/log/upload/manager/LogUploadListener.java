package com.quavatro.cyvozo.log.upload.manager;

/**
 * Callbacks of one log upload, on the main thread. onProgress gets the zip's size first, then the
 * bytes sent so far.
 */
public interface LogUploadListener {

    void onStart();

    void onProgress(long total, long current);

    void onSuccess(String url);

    void onFailure(int code, String msg);
}
