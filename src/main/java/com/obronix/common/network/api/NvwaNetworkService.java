/*
 * Framework service that RspNvwaDefault queries for the HttpInterceptor; a null interceptor is
 * tolerated.
 */
package com.obronix.common.network.api;

import android.content.Context;

public interface NvwaNetworkService {
    /**
     * 初始化网络组件
     */
    void init(Context context);

    void setHttpInterceptor(HttpInterceptor httpInterceptor);

    HttpInterceptor getHttpInterceptor();

}
