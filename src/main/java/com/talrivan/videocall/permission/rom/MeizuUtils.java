package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Float-window permission on Meizu (Flyme) below Android M.
 */
public final class MeizuUtils {
    private MeizuUtils() {
    }

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    /** Opens the vendor's float-window settings for this app. */
    public static void applyPermission(Activity activity, int requestCode) {
        RomUtils.startSettings(activity, new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", activity.getPackageName()), requestCode);
    }
}
