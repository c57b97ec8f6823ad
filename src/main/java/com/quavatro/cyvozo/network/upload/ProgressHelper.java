/*
 * Wraps a request body so the given listener is attached to it.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.ProgressListener;

import okhttp3.RequestBody;

/**
 * 上传帮助类
 */
public class ProgressHelper {

    /**
     * Builds a new wrapper on every call; callers must send the returned body, not the one passed
     * in.
     */
    public static ProgressRequestBody addProgressRequestListener(RequestBody requestBody, ProgressListener listener) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, listener);
        return progressRequestBody;
    }
}
