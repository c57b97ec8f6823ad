package com.quavatro.cyvozo.file.upload.model;

import java.io.Serializable;

/**
 * One item of the token request's "resource" list; md5 is the Base64 of the raw digest.
 */
public class ReqUploadUrlParamEntity implements Serializable {
    private static final long serialVersionUID = 1;
    public String type;
    public long length;
    public String md5;
    public String task;
    public String opt;
}
