/*
 * Before the application is created, stores the Application as both application and app context in
 * GlobalContext and as the app context in NvwaGlobalContext, so later code can reach it without a
 * Context argument.
 */
package com.obronix.common.baselibcomponent;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

public class BaseLibComponent implements Component {

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void beforeAppCreate(Application app) {
        GlobalContext.setApplication(app);
        GlobalContext.setAppContext(app);
        NvwaGlobalContext.setAppContext(app);
    }
}
