package com.wellara.core.network.http;

/**
 * Upload progress: bytes written so far of total, done on the last chunk, id of the upload.
 */
public interface Progressive {
    void onProgress(long total, long written, boolean done, int id);
}
