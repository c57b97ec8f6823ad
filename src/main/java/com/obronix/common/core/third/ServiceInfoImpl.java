package com.obronix.common.core.third;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

/**
 * Delegates URL lookup and setup to ServiceInfoService, which is resolved on every call.
 */
public class ServiceInfoImpl implements ServiceInfoInterface {

    @Override
    public String getUrl(String urlKey) {
        return IKFramework.getInstance().getService(ServiceInfoService.class).getUrl(urlKey);
    }

    @Override
    public void init(String url1, String url2, String url3, String key1, String key2, int urlString) {
        IKFramework.getInstance().getService(ServiceInfoService.class).init(url1, url2, url3, key1, key2, urlString);
    }
}
