package com.quavatro.cyvozo.network.download.param;

/**
 * One download: url into folder/fileName (the url's last path segment when empty), known by key
 * (the url when empty).
 */
public class ReqDonwloadParam {
    public String url;
    public String folder;
    public String fileName;
    public String key;
}
