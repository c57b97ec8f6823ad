/*
 * Result wrapper holding an error code, a message and a list of UploadUrlEntity targets; isSuccess
 * treats only dm_error 0 as success.
 */
package com.quavatro.cyvozo.file.upload.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadUrlResultEntity implements Serializable {
    private static final long serialVersionUID = -1;
    public int dm_error;
    public String error_msg;
    public ArrayList<UploadUrlEntity> response = new ArrayList<>();

    public boolean isSuccess() {
        return this.dm_error == 0;
    }
}
