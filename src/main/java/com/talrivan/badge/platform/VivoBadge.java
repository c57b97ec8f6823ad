/*
 * Sends the count as a broadcast to Vivo's launcher, naming the package and the launcher activity.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Collections;
import java.util.List;

/**
 * Vivo launchers take the count as a broadcast naming the launcher activity.
 */
class VivoBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int badgeCount) {
        String className = ComponentNameUtil.getLauncherClassName(context);
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        // Unlike the Huawei call, this broadcast does not depend on a provider, so nothing here
        // throws when no launcher listens.
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", className);
        intent.putExtra("notificationNum", badgeCount);
        intent.addFlags(0x01000000); // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND, hidden in the SDK
        context.sendBroadcast(intent);
        // True means only that the broadcast was sent; whether a launcher applied it is never
        // known here.
        return true;
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Only this one launcher package is listed.
        return Collections.singletonList("com.bbk.launcher2");
    }
}
