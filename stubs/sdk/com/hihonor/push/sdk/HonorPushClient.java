// Stand-in for the Honor push SDK (com.hihonor.push.sdk), which no public registry serves. Only the
// members the app calls; the push service delivers tokens and messages through HonorMessageService.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /** With autoInit the push service hands the app a token through HonorMessageService.onNewToken. */
    public void init(Context context, boolean autoInit) {
    }
}
