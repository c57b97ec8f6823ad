/*
 * Sets the app's launcher badge count to zero by calling the Huawei launcher settings provider
 * with the package and launcher activity name. Any exception from the lookup or the provider call
 * is swallowed, so callers see no failure on other launchers.
 */
package com.talrivan.cupid.push;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.talrivan.badge.utils.ComponentNameUtil;

/**
 * Clears the app's launcher icon badge on Huawei launchers; elsewhere, or on failure, nothing
 * happens.
 */
public class HuaweiBadgeUtils {
    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    public static void clearBadgeNumber(Context context) {
        try {
            String className = ComponentNameUtil.getLauncherClassName(context);
            // With no launcher activity there is no component for the badge to belong to, so
            // nothing is sent.
            if (className == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", className);
            extra.putInt("badgenumber", 0);
            context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
        } catch (Exception ignored) {
        }
    }
}
