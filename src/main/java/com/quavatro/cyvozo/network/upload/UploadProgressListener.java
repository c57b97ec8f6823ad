/*
 * Callback contract for upload progress, failure, completion and queuing; subclasses must
 * implement the first three, while onAdd does nothing by default.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.responser.RspUpLoad;

/**
 * 上传进度监听器
 */
public abstract class UploadProgressListener {
    public abstract void onProgress(UploadInfo uploadInfo);

    public abstract void onError(UploadInfo uploadInfo, String errorMsg, Exception e);

    public abstract void onFinish(RspUpLoad rspUpLoad);

    /**
     * 默认不实现
     */
    public void onAdd(UploadInfo uploadInfo) {

    }
}
