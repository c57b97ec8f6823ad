package com.quavatro.cyvozo.file.upload.model;

import java.io.Serializable;
import java.util.List;

/**
 * The files of one token request and the user asking.
 */
public class ReqUploadUrlModel implements Serializable {
    private static final long serialVersionUID = 1;
    public String uid;
    public List<UploadFileModel> entityList;
}
