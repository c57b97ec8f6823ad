// Stand-in for Huawei HMS Push Kit's RemoteMessage (com.huawei.hms.push): a data message's payload.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
