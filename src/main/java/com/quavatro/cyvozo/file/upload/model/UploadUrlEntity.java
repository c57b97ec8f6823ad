/*
 * Serializable upload target for one file: method, url, effect_url, form fields, headers, local
 * path and MD5, with method, url and effect_url defaulting to empty strings.
 */
package com.quavatro.cyvozo.file.upload.model;

import java.io.Serializable;

public class UploadUrlEntity implements Serializable {
    private static final long serialVersionUID = 1;
    public String effect_url = "";
    public String fileLocalPath;
    public UploadUrlFormEntity formModel;
    public UploadUrlHeaderEntity headers;
    public String md5;
    public String method = "";
    public String url = "";

    /**
     * formModel and headers are not included in the text.
     */
    public String toString() {
        return "UploadUrlEntity{fileLocalPath='" + this.fileLocalPath + '\'' + ", method='" + this.method + '\'' + ", url='" + this.url + '\'' + ", effect_url='" + this.effect_url + '\'' + ", md5='" + this.md5 + '\'' + '}';
    }
}
