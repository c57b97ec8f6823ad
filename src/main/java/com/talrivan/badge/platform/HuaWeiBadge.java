/*
 * Sends the count to the launcher's settings provider in a Bundle holding the package, the
 * launcher activity and the number. Success means only that the call did not throw.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Huawei and Honor launchers take the count through their launcher settings provider.
 */
class HuaWeiBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int badgeCount) {
        try {
            // Without a launcher activity the launcher cannot tell which icon to badge, so nothing
            // is sent.
            String className = ComponentNameUtil.getLauncherClassName(context);
            if (TextUtils.isEmpty(className)) {
                return false;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", className);
            extra.putInt("badgenumber", badgeCount);
            Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            // If no provider answers this URI, the call throws; the catch below turns that into
            // false.
            context.getContentResolver().call(uri, "change_badge", null, extra);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<String> getSupportLaunchers() {
        // A single class serves both brands, because both launchers use the same provider.
        return Arrays.asList("com.huawei.android.launcher", "com.hihonor.android.launcher");
    }
}
