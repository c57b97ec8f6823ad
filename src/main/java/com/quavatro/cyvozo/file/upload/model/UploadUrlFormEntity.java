package com.quavatro.cyvozo.file.upload.model;

import java.io.Serializable;

/**
 * Form fields of an upload target; the uploads here send none.
 */
public class UploadUrlFormEntity implements Serializable {
    private static final long serialVersionUID = 1;
}
