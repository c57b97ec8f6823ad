package com.obronix.common.channelconfig.api;

/**
 * The channel the app was shipped through: licence, channel and ad codes, client version and
 * package environment.
 */
public interface ChannelConfigService {
    String getLicenceId();

    String getChannelCode();

    String getAdTraceCode();

    String getClientVersion();

    int getOriginPackageEnv();

    int getPackageEnv();
}
