/*
 * Forwards URL lookup and environment setup to the ServiceInfoService registered with IKFramework,
 * fetching the service on each call.
 */
package com.obronix.common.core.third;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

public class ServiceInfoImpl implements ServiceInfoInterface {

    @Override
    public String getUrl(String urlKey) {
        return IKFramework.getInstance().getService(ServiceInfoService.class).getUrl(urlKey);
    }

    @Override
    public void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublicEnv) {
        // Passes all six arguments unchanged to the service, including the int environment flag.
        IKFramework.getInstance().getService(ServiceInfoService.class).init(appKey, publicUrl, testUrl, publicHost, testHost, isPublicEnv);
    }
}
