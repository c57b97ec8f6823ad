/*
 * Callbacks for one file upload; FileUploader posts them on the main thread.
 */
package com.quavatro.cyvozo.file.upload.manager;

public interface UploadListener {

    void onStart();

    void onProgress(final long size,final long process);

    void onSuccess(String url,String md5);

    void onFailure(int code, String msg);

}
