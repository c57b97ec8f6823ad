/*
 * Hooks the common module into the app's component lifecycle. attachBaseContext sets up the crash
 * handler with the base context, and beforeAppCreate registers one NvwaCommonService
 * implementation with the framework.
 */
package com.obronix.common.core;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.crash.NvwaCrashHandler;
import com.obronix.common.core.impl.NvwaCommonServiceImpl;

public class NvwaCommonComponent implements Component {

    @Override
    public void attachBaseContext(Context base) {
        NvwaCrashHandler.getInstance().init(base);
    }

    @Override
    public void beforeAppCreate(Application app) {
        NvwaCommonService service = new NvwaCommonServiceImpl();
        // The factory returns the single instance created above, so every lookup shares the same
        // service state.
        IKFramework.getInstance().registerService(NvwaCommonService.class, new ServiceFactory<NvwaCommonService>() {
            @Override
            public NvwaCommonService getImpl() {
                return service;
            }
        });
    }
}
