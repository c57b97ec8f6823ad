package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of IKNetworkManager. The fields are transient so that a FORM_DATA body holds only the
 * fields a subclass adds, and the entries of reqBody.
 */
public class BaseRequest {
    public transient String reqUrl;
    public transient IKNetworkManager.REQ_TYPE reqType;
    public transient IKNetworkManager.BUILD_TYPE buildType = IKNetworkManager.BUILD_TYPE.FORM_DATA;
    public transient Map<String, String> headers;
    public transient Map<String, Object> reqBody = new HashMap<>();
    /**
     * The single byte[] of a BYTE body.
     */
    public transient Map<String, Object> extInfo = new HashMap<>();
    /**
     * When false the raw body string is delivered.
     */
    public transient boolean needParse = true;
}
