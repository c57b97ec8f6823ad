package com.quavatro.cyvozo.file.upload.manager;

/**
 * Host-supplied settings of the file upload: the business name of default tasks, the token URL
 * and the user.
 */
public interface UploadConfig {

    String getBizName();

    String getTokenUrl();

    String getUid();
}
