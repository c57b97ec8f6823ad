package com.quavatro.cyvozo.network.upload;

import okhttp3.Response;

/**
 * Callbacks of one upload task, called on the upload thread.
 */
public abstract class UploadListener<T> {
    public abstract void onAdd(UploadInfo uploadInfo);

    public abstract void onProgress(UploadInfo uploadInfo);

    public abstract void onError(UploadInfo uploadInfo, String errorMsg, Exception e);

    /**
     * Turns the server's response into the task's result.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onFinish(T t);
}
