/*
 * App component that, before the app is created, registers a factory for ServiceInfoService,
 * stores the application context and builds a RefreshStrategy over the manager singleton. Its
 * "afterLogin" and "afterLogout" events then trigger refreshes, and other events are ignored. The
 * context must be stored before ServiceInfoStorage is first used, because that class opens its
 * preferences from it during static initialization.
 */
package com.obronix.common.serviceinfo;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;

public class ServiceInfoComponent implements Component {

    private RefreshStrategy refreshStrategy;

    @Override
    public void beforeAppCreate(Application app) {
        IKFramework.getInstance().registerService(ServiceInfoService.class, new ServiceFactory<ServiceInfoService>() {
            @Override
            public ServiceInfoService getImpl() {
                return new ServiceInfoServiceImpl();
            }
        });

        ServiceInfoContext.setAppContext(app);
        // Periodic refresh is not started here; RefreshStrategy.initOnAppStart starts it.
        refreshStrategy = new RefreshStrategy(ServiceInfoManager.getInstance());
    }

    @Override
    public void onEvent(String event, Object... args) {
        // refreshStrategy is set in beforeAppCreate.
        switch (event) {
            case "afterLogin":
                refreshStrategy.onLogin();
                break;
            case "afterLogout":
                refreshStrategy.onLogout();
                break;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
    }
}
