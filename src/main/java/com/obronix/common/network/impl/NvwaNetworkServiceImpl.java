/*
 * Network service implementation: init hands the context to NetworkContext, and one
 * HttpInterceptor is held so callers can set it and read it back later, null until set.
 */
package com.obronix.common.network.impl;

import android.content.Context;

import com.obronix.common.network.NetworkContext;
import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;

public class NvwaNetworkServiceImpl implements NvwaNetworkService {

    private HttpInterceptor mHttpInterceptor;

    @Override public void init(Context context) {
        NetworkContext.setAppContext(context);
    }

    @Override public void setHttpInterceptor(HttpInterceptor interceptor) {
        this.mHttpInterceptor = interceptor;
    }

    @Override public HttpInterceptor getHttpInterceptor() {
        return mHttpInterceptor;
    }
}
