package com.obronix.common.serviceinfo.api;

/**
 * Service URLs by key; init sets the app key, the update URLs, the hosts that relative URLs are
 * completed with and the environment (2 = test, else public).
 */
public interface ServiceInfoService {
    String getUrl(String key);

    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublicEnv);
}
