/*
 * Before the application is created, registers a factory with IKFramework so that lookups of
 * NvwaConnService return NvwaConnServiceImpl; attachBaseContext does nothing.
 */
package com.obronix.common.nvwaconnsdk;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.nvwaconnsdk.impl.NvwaConnServiceImpl;

public class NvwaConnSdkComponent implements Component {

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void beforeAppCreate(Application app) {

        IKFramework.getInstance().registerService(NvwaConnService.class, new ServiceFactory<NvwaConnService>() {
            @Override
            public NvwaConnService getImpl() {
                // Each getImpl call builds a new NvwaConnServiceImpl; whether that instance is
                // reused depends on how IKFramework caches factory results.
                return new NvwaConnServiceImpl();
            }
        });
    }
}
