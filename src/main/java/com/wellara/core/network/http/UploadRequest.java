package com.wellara.core.network.http;

import com.wellara.core.network.IKNetworkManager;

import java.util.Map;

/**
 * A file upload: filePath is sent to reqUrl with contentType and headers.
 */
public class UploadRequest {
    public String reqUrl;
    public IKNetworkManager.REQ_TYPE reqType;
    public String filePath;
    public String contentType;
    public Map<String, String> headers;
}
