/*
 * Before the application is created, registers a network service with IKFramework, initializes it,
 * and reinstalls the OkHttp client.
 */
package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.network.impl.NvwaNetworkServiceImpl;

import okhttp3.OkHttpClient;

public class NetworkComponent implements Component {
    @Override
    public void beforeAppCreate(Application application) {
        final NvwaNetworkService service = new NvwaNetworkServiceImpl();
        // The factory always returns the one instance created above, so every lookup shares the
        // state set by init.
        IKFramework.getInstance().registerService(NvwaNetworkService.class, new ServiceFactory<NvwaNetworkService>() {
            @Override
            public NvwaNetworkService getImpl() {
                return service;
            }
        });
        service.init(application);

        // Builds a fresh client from the current client's settings and passes it, with the
        // application, to OkHttpClientManager.init.
        OkHttpClient.Builder newBuilder = OkHttpClientManager.getClient().newBuilder();
        OkHttpClientManager.init(newBuilder.build(), application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }
}
