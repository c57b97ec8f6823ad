package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;

/**
 * Float-window permission on Oppo (ColorOS) below Android M.
 */
public final class OppoUtils {
    private OppoUtils() {
    }

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    /** Opens the vendor's float-window settings for this app. */
    public static void applyOppoPermission(Activity activity, int requestCode) {
        RomUtils.startSettings(activity, RomUtils.component("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"), requestCode);
    }
}
