package com.talrivan.cupid.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Clears the app's launcher icon badge on Huawei launchers; elsewhere, or on failure, nothing
 * happens.
 */
public class HuaweiBadgeUtils {
    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    public static void clearBadgeNumber(Context context) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", component.getClassName());
            extra.putInt("badgenumber", 0);
            context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
        } catch (Exception ignored) {
        }
    }
}
