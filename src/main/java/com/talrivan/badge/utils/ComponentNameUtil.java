package com.talrivan.badge.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The app's launcher activity, which launchers key the badge by.
 */
public final class ComponentNameUtil {
    private ComponentNameUtil() {
    }

    /** Null when the app has no launcher activity. */
    public static ComponentName getLauncherComponentName(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent == null ? null : intent.getComponent();
    }

    /** Null when the app has no launcher activity. */
    public static String getLauncherClassName(Context context) {
        ComponentName component = getLauncherComponentName(context);
        return component == null ? null : component.getClassName();
    }
}
