/*
 * Registers the atom service with the framework before the application is created: beforeAppCreate
 * builds one AtomServiceImpl, which initializes AtomManager, and registers a supplier for it.
 */
package com.obronix.common.atom;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.obronix.common.atom.api.AtomService;
import com.obronix.common.atom.impl.AtomServiceImpl;

public class AtomComponent implements Component {

    @Override
    public short getPriority() {
        return 2000;
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void beforeAppCreate(Application app) {
        //初始化Atom
        AtomServiceImpl atomService = new AtomServiceImpl(app);
        // The lambda returns the same captured instance on every lookup.
        IKFramework.getInstance().registerService(AtomService.class, () -> atomService);
    }
}
