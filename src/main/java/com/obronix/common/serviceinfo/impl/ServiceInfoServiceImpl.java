/*
 * Implements ServiceInfoService with no state of its own: init copies its six settings into the
 * static ServiceInfoStorage, and getUrl asks the ServiceInfoManager singleton.
 */
package com.obronix.common.serviceinfo.impl;

import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

/**
 * Keeps the settings in ServiceInfoStorage and resolves URLs through ServiceInfoManager.
 */
public class ServiceInfoServiceImpl implements ServiceInfoService {

    @Override
    public String getUrl(String key) {
        return ServiceInfoManager.getInstance().getUrl(key);
    }

    @Override
    public void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublicEnv) {
        // Only stores the values; nothing is fetched here, and later requests read them back from
        // ServiceInfoStorage.
        ServiceInfoStorage.setAppKey(appKey);
        ServiceInfoStorage.setPublicUlr(publicUrl);
        ServiceInfoStorage.setTestUlr(testUrl);
        ServiceInfoStorage.setPublicHost(publicHost);
        ServiceInfoStorage.setTestHost(testHost);
        ServiceInfoStorage.setPublicEnv(isPublicEnv);
    }
}
