/*
 * Process-wide singleton that holds the UploadConfig and offers upload shortcuts. init must be
 * called before any upload, because FileUploader fails with 1006 while the config is null. Each
 * shortcut makes a fresh FileUploader and passes an empty opt unless one is given.
 */
package com.quavatro.cyvozo.file.upload.manager;

import java.util.HashMap;

public class IKUploadManager {

    private static final IKUploadManager ourInstance = new IKUploadManager();

    private UploadConfig mConfig;

    public static IKUploadManager getInstance() {
        return ourInstance;
    }

    private IKUploadManager() {
    }

    /**
     * Replaces any earlier config; each upload reads it when it starts.
     */
    public void init(UploadConfig uploadConfig) {
        mConfig = uploadConfig;
    }

    public UploadConfig getUploadConfig() {
        return mConfig;
    }

    /**
     * 上传文件（无原子参数）
     */
    public void uploadResourceWithType(String type, String filePath, UploadListener listener) {
        FileUploader uploader = new FileUploader();
        uploader.upload(type, filePath, null, null, "", listener);
    }

    /**
     * 上传文件 （urlMap中只取task）
     */
    public void uploadResourceWithType(String type, String filePath, HashMap<String, String> urlMap, UploadListener listener) {

        // Extras are null here, so the shared atom map keeps whatever earlier calls put into it.
        FileUploader uploader = new FileUploader();
        uploader.upload(type, filePath, urlMap, null, "", listener);
    }

    /**
     * 上传文件 （支持传递原子参数）
     * 除task外的原子参数将会自动加入不需要再次添加
     */
    public void uploadResourceWithType(String type, String filePath, HashMap<String, String> urlMap, HashMap<String, String> extras, UploadListener listener) {
        FileUploader uploader = new FileUploader();
        uploader.upload(type, filePath, urlMap, extras, "", listener);
    }

    /**
     * 上传文件并进行相应图片处理
     * @param type 文件类型
     * @param filePath 文件本地路径
     * @param opt 图片处理相关模板
     */
    public void uploadResourceWithTypeAndOpt(String type, String filePath, String opt, UploadListener listener) {
        // No task is passed, so FileUploader falls back to its default task.
        FileUploader uploader = new FileUploader();
        uploader.upload(type, filePath, null, null, opt, listener);
    }

}
