/*
 * Serializable record for one file to upload: local path, size, MD5, Base64 content and the target
 * UploadUrlEntity.
 */
package com.quavatro.cyvozo.file.upload.model;

import java.io.Serializable;

public class UploadFileModel implements Serializable {
    private static final long serialVersionUID = 1;
    public String base64;
    public String filePath;
    public long length;
    public String opt = "";
    public String realMd5;
    public String task;
    public String type;
    public UploadUrlEntity uploadUrlEntity;
    public int uploadState = 0;

    /**
     * Labels filePath as cacheFilePath and realMd5 as md5; task, uploadState and uploadUrlEntity
     * are left out of the text.
     */
    public String toString() {
        return "ReqUploadFileEntity{cacheFilePath='" + this.filePath + '\'' + ", type='" + this.type + '\'' + ", base64='" + this.base64 + '\'' + ", md5='" + this.realMd5 + '\'' + ", length=" + this.length + ", opt=" + this.opt + '}';
    }
}
