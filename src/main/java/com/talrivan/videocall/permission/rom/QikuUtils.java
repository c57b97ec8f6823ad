package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;

/**
 * Float-window permission on 360 (Qiku) below Android M.
 */
public final class QikuUtils {
    private QikuUtils() {
    }

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    /** Opens the vendor's float-window settings for this app. */
    public static void applyPermission(Activity activity, int requestCode) {
        RomUtils.startSettings(activity, RomUtils.component("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity"), requestCode);
    }
}
