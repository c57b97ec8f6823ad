package com.quavatro.cyvozo.network.download;

/**
 * Callbacks of one download task, called on the download thread. onProgress is also called when
 * the task is paused or stopped.
 */
public abstract class DownloadListener {
    public abstract void onProgress(RspDownloadInfo info);

    public abstract void onFinish(RspDownloadInfo info);

    public abstract void onError(RspDownloadInfo info, String errorMsg, Exception e);
}
