/*
 * Before the application is created, builds one connection service instance and registers it with
 * the framework under NewConnectionService, with a factory that hands that instance out.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.impl.NewConnServiceImpl;

/**
 * desc: 新链接组件
 */
public class NewConnectionComponent implements Component {

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void beforeAppCreate(Application app) {
        // Created once outside the factory so every getImpl call returns this same instance rather
        // than a new one.
        final NewConnectionService service = new NewConnServiceImpl();
        IKFramework.getInstance().registerService(NewConnectionService.class, new ServiceFactory<NewConnectionService>() {
            @Override
            public NewConnectionService getImpl() {
                return service;
            }
        });
    }

    @Override
    public short getPriority() {
        return 1700;
    }
}
