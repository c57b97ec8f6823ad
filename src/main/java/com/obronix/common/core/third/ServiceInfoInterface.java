package com.obronix.common.core.third;

/**
 * Service URLs by key, with the hosts and environment they are resolved against.
 */
public interface ServiceInfoInterface {
    String getUrl(String urlKey);

    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublicEnv);
}
