package com.quavatro.cyvozo.network.upload.param;

import java.io.File;
import java.util.Map;

/**
 * One upload: "PUT" or else POST to requestUrl, with the bytes or else the file as body.
 */
public class ReqUploadParam {
    public String method;
    public String requestUrl;
    public Map<String, String> headerMap;
    public byte[] bytes;
    public File file;
    public String taskTag;
}
