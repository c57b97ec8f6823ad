package com.quavatro.cyvozo.log.upload.model;

/**
 * Info of the "app_log_result" event: where the uploaded log zip can be fetched.
 */
public class TrackLogResult {
    public String url;
}
