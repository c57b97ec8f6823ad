/*
 * Sets up the common SDK by copying builder values into the static storage classes and by
 * configuring the service-info, atom and connection components from ThirdLibFactory. There are two
 * setup routes. setConnRefreshConfigData prepares for a later startRefreshConfig, while init also
 * stores cv, calls the connection component's init and then requests the dynamic switches. onLogin
 * and logout update the uid/sid in the atom builder and start or stop the connection.
 */
package com.obronix.common.core.impl;

import android.app.Application;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.core.framework.IKFramework;
import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.core.third.ThirdLibFactory;
import com.obronix.common.core.utils.AtomUtil;
import com.obronix.common.core.utils.NvwaCommonHttpConstant;
import com.obronix.common.network.api.NetworkCommonStorage;

public class NvwaCommonServiceImpl implements NvwaCommonService {

    @Override
    public void startRefreshConfig() {
        ThirdLibFactory.getInstance().getConnectionInterface().startRefreshConfig();
    }

    @Override
    public void setConnRefreshConfigData(Application application, NvwaConfigBuilder builder) {
        NvwaGlobalContext.setAppContext(application);
        LiveCommonStorage.setAppKey(builder.getAppKey());
        LiveCommonStorage.setConnectionSession(builder.getConnectionSession());
        NetworkCommonStorage.setAppKey(builder.getAppKey());
        // Service info must be initialized first, because the getUrl call further down resolves
        // the config URL from it.
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(builder.getAppKey(),
                builder.getPublicUrl(),
                builder.getTestUrl(),
                builder.getPublicHost(),
                builder.getTestHost(),
                builder.getIsPublicEnv());
        ThirdLibFactory.getInstance().getAtomInterface().init(application);
        // Builds the atom parameters from the builder's cv, the device value and the channel code.
        // The uid is turned into a string by concatenating it with an empty string.
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder().setProto("13")
                .setDevi(AtomUtil.getDevi())
                .setCv(builder.getCv())
                .setCc(IKFramework.getInstance().getService(ChannelConfigService.class).getChannelCode())
                .setUidSid(builder.getUid() + "", builder.getSession()).build();

        // The long-connection config URL is looked up by key from the service info set above.
        String configUrl = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl(NvwaCommonHttpConstant.LONG_CONNECTION_CONFIG);
        // Unlike init, this route also passes the app key to the connection component.
        ThirdLibFactory.getInstance().getConnectionInterface().setConnRefreshConfigData(application, builder.getAppKey(), builder.getConnectionSession(), configUrl, builder.getConnStateObserver());
    }

    @Override
    public void init(Application application, NvwaConfigBuilder builder) {
        NvwaGlobalContext.setAppContext(application);
        LiveCommonStorage.setAppKey(builder.getAppKey());
        // Only this route stores cv in LiveCommonStorage, while setConnRefreshConfigData only
        // passes it to the atom builder.
        LiveCommonStorage.setAppCV(builder.getCv());
        LiveCommonStorage.setConnectionSession(builder.getConnectionSession());
        NetworkCommonStorage.setAppKey(builder.getAppKey());
        ThirdLibFactory.getInstance().getServiceInfoInterface().init(builder.getAppKey(),
                builder.getPublicUrl(),
                builder.getTestUrl(),
                builder.getPublicHost(),
                builder.getTestHost(),
                builder.getIsPublicEnv());
        ThirdLibFactory.getInstance().getAtomInterface().init(application);
        ThirdLibFactory.getInstance().getAtomInterface().getAtomBuilder().setProto("13")
                .setDevi(AtomUtil.getDevi())
                .setCv(builder.getCv())
                .setCc(IKFramework.getInstance().getService(ChannelConfigService.class).getChannelCode())
                .setUidSid(builder.getUid() + "", builder.getSession()).build();

        String configUrl = ThirdLibFactory.getInstance().getServiceInfoInterface().getUrl(NvwaCommonHttpConstant.LONG_CONNECTION_CONFIG);
        ThirdLibFactory.getInstance().getConnectionInterface().init(application, builder.getConnectionSession(), configUrl, builder.getConnStateObserver());
        // The dynamic switch request is sent last, after network storage and service info are
        // configured.
        NvwaSdkConfigSwitch.getInstance().initNvwaConfig();
    }

    @Override
    public void logout() {
        // Clears uid/sid with empty strings first, then notifies login observers, then stops the
        // connection.
        ThirdLibFactory.getInstance().getAtomInterface().setUidSid("", "");
        LoginStateObserverManager.getInstance().notifyAllLoginOut();
        ThirdLibFactory.getInstance().getConnectionInterface().stop();
    }

    @Override
    public void onLogin(long uid, String session) {
        // The user is stored before the connection starts, and start receives the same uid.
        LiveCommonStorage.setUserId(uid);
        LiveCommonStorage.setUserSession(session);
        ThirdLibFactory.getInstance().getAtomInterface().setUidSid(String.valueOf(uid), session);
        ThirdLibFactory.getInstance().getConnectionInterface().start(uid);
    }

    @Override
    public void registerConnStateObserver(ConnStateObserver connStateObserver) {
        ThirdLibFactory.getInstance().getConnectionInterface().registerConnStateObserver(connStateObserver);
    }

    @Override
    public void unRegisterConnStateObserver(ConnStateObserver connStateObserver) {
        ThirdLibFactory.getInstance().getConnectionInterface().unRegisterConnStateObserver(connStateObserver);
    }
}
