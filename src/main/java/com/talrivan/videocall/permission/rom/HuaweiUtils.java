package com.talrivan.videocall.permission.rom;

import android.app.Activity;
import android.content.Context;

/**
 * Float-window permission on Huawei (EMUI) below Android M.
 */
public final class HuaweiUtils {
    private HuaweiUtils() {
    }

    public static boolean checkFloatWindowPermission(Context context) {
        return RomUtils.checkOverlayOp(context);
    }

    /** Opens the vendor's float-window settings for this app. */
    public static void applyPermission(Activity activity, int requestCode) {
        RomUtils.startSettings(activity, RomUtils.component("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"), requestCode);
    }
}
