package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Float-window permission on Xiaomi (MIUI) below Android M.
 */
public final class MiuiUtils {
    private MiuiUtils() {
    }

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    /** Opens the vendor's float-window settings for this app. */
    public static void applyMiuiPermission(Activity activity, int requestCode) {
        RomUtils.startSettings(activity, new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.getPackageName()), requestCode);
    }
}
