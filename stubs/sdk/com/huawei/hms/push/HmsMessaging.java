// Stand-in for Huawei HMS Push Kit (com.huawei.hms.push), which no public registry serves.
// Only the members the app calls. The push service delivers a token or a data message by starting
// the app's HmsMessageService with an intent (see HmsMessageService).
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static HmsMessaging sInstance;

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HmsMessaging();
        }
        return sInstance;
    }

    /** With auto-init on, the push service hands the app a token through HmsMessageService.onNewToken. */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
