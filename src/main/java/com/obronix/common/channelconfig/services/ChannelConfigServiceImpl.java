/*
 * Implements ChannelConfigService by delegating. The licence id, channel code and ad trace code
 * come from ChannelVersionFetcher, which reads the APK. The client version and package
 * environments come from ChannelMetaDataFetcher.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;

import com.obronix.common.channelconfig.api.ChannelConfigService;

public class ChannelConfigServiceImpl implements ChannelConfigService {

    private ChannelVersionFetcher mVersionFetcher;
    private ChannelMetaDataFetcher mMetaDataFetcher;

    /**
     * Construction only stores the Application. Nothing is read until a getter is first called,
     * and after that each fetcher caches its result.
     */
    public ChannelConfigServiceImpl(Application application) {
        this.mVersionFetcher = new ChannelVersionFetcher(application);
        this.mMetaDataFetcher = new ChannelMetaDataFetcher(application);
    }

    @Override
    public String getLicenceId() {
        return mVersionFetcher.getLicenceId();
    }

    @Override
    public String getChannelCode() {
        return mVersionFetcher.getChannelCode();
    }

    @Override
    public String getAdTraceCode() {
        return mVersionFetcher.getAdTraceCode();
    }

    @Override
    public String getClientVersion() {
        return mMetaDataFetcher.getClientVersion();
    }

    @Override
    public int getOriginPackageEnv() {
        return mMetaDataFetcher.getOriginPackageEnv();
    }

    @Override
    public int getPackageEnv() {
        return mMetaDataFetcher.getPackageEnv();
    }
}
