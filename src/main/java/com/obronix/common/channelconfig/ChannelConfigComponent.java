/*
 * In beforeAppCreate, builds one channel-config service and registers it with the framework. It
 * then passes the service's licence id, channel code and client version to AtomManager's builder.
 */
package com.obronix.common.channelconfig;

import android.app.Application;

import com.wellara.core.component.Component;
import com.wellara.core.framework.IKFramework;
import com.wellara.core.service.ServiceFactory;
import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.channelconfig.services.ChannelConfigServiceImpl;

public class ChannelConfigComponent implements Component {

    @Override
    public void beforeAppCreate(Application application) {
        ChannelConfigServiceImpl service = new ChannelConfigServiceImpl(application);
        // The factory lambda returns the same instance every time, so all lookups share its cached
        // data. The getters called below trigger the first APK and package-manager reads on this
        // thread.
        IKFramework.getInstance().registerService(
                ChannelConfigService.class,
                ServiceFactory.build(() -> service)
        );

        // 接入AtomEngine
        AtomManager.getInstance()
                .getAtomBuilder()
                .setLc(service.getLicenceId())
                .setCc(service.getChannelCode())
                .setCv(service.getClientVersion())
                .build();
    }
}
