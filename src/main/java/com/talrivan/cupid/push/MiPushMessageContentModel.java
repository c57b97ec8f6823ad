package com.talrivan.cupid.push;

/**
 * The content of a Xiaomi push: {"appId": ..., "appData": "<JSON string>", "rc": {"id": ...}}.
 */
public class MiPushMessageContentModel {
    private String appId;
    private String appData;
    private RcBean rc;

    public String getAppId() {
        return appId;
    }

    public String getAppData() {
        return appData;
    }

    public RcBean getRc() {
        return rc;
    }

    public static class RcBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
