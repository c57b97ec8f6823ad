/*
 * Holds a licence id, an ad code and a channel code. The fields are set only in the constructor
 * and have no setters. The fixed default instance is what ChannelVersionFetcher falls back to.
 */
package com.obronix.common.channelconfig.entities;

/**
 * 渠道信息
 */
public class ChannelInfo {

    public static final ChannelInfo sDefaultChannelInfo = new ChannelInfo(
            "YOUR_LICENCE_ID","inkeguanwang","GF10000");

    private String licenceId;
    private String adCode; // 广告渠道
    private String channelCode; // 下载渠道

    /**
     * The argument order is licenceId, adCode, channelCode. This differs from the
     * adCode;channelCode;licenceId order of the entry text that ChannelVersionFetcher parses.
     */
    public ChannelInfo(String licenceId, String adCode, String channelCode) {
        this.licenceId = licenceId;
        this.adCode = adCode;
        this.channelCode = channelCode;
    }

    public String getLicenceId() {
        return licenceId;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    @Override
    public String toString() {
        return "ChannelInfo{" +
                "licenceId='" + licenceId + '\'' +
                ", adCode='" + adCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                '}';
    }
}
