// Stand-in for the RongCloud push SDK's PushManager (io.rong.push), which no public registry serves.
// A vendor token handed to it is cached as "type|token" (PushCacheHelper), as the SDK keeps the
// token it reports to its own server; the report itself belongs to that server and is left out.
package io.rong.push;

import android.content.Context;
import android.text.TextUtils;

import io.rong.push.common.PushCacheHelper;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void onReceiveToken(Context context, PushType type, String token) {
        if (type == null || TextUtils.isEmpty(token)) {
            return;
        }
        PushCacheHelper.getInstance().cacheTokenInfo(context, type.getName() + "|" + token);
    }
}
