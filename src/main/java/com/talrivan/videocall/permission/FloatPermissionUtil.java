/*
 * Checks and requests the permission to draw over other apps. From API 23 (M) the standard overlay
 * check and the system settings screen are used, except on the ROM matched by
 * RomUtils.checkIsMeizuRom, which keeps its own helper. Below API 23 the RomUtils checks are tried
 * in a fixed order, and the first match picks a ROM-specific helper class. Checking and requesting
 * follow the same order, so the same helper answers both. Every request passes
 * REQUEST_FLOAT_PERMISSION_CODE as its request code.
 */
package com.talrivan.videocall.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.talrivan.videocall.permission.rom.HuaweiUtils;
import com.talrivan.videocall.permission.rom.MeizuUtils;
import com.talrivan.videocall.permission.rom.MiuiUtils;
import com.talrivan.videocall.permission.rom.OppoUtils;
import com.talrivan.videocall.permission.rom.QikuUtils;
import com.talrivan.videocall.permission.rom.RomUtils;

import java.lang.reflect.Method;

public class FloatPermissionUtil {

    private static final String TAG = "FloatPermissionUtil";

    /**
     * Request code given to the launched permission screen, so a result can be matched to this
     * request.
     */
    public static final int REQUEST_FLOAT_PERMISSION_CODE = 9527;

    /**
     * Check permission
     * 
     * @param activity Current activity.
     * @return True --> open, false --> closed.
     */
    public static boolean checkFloatPermission(Activity activity) {
        return checkPermission(activity);
    }

    /**
     * Request permission
     * 
     * @param activity Current activity.
     */
    public static void requestFloatPermission(Activity activity) {
        // On API 23 and above the ROM branches below are skipped; commonROMPermissionApply still
        // makes its own ROM check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            commonROMPermissionApply(activity);
        } else {
            // Below API 23 the first matching ROM check picks the helper; on a ROM that none of
            // the checks match, nothing is launched.
            if (RomUtils.checkIsMiuiRom()) {
                miuiROMPermissionApply(activity);
            } else if (RomUtils.checkIsMeizuRom()) {
                meizuROMPermissionApply(activity);
            } else if (RomUtils.checkIsHuaweiRom()) {
                huaweiROMPermissionApply(activity);
            } else if (RomUtils.checkIs360Rom()) {
                ROM360PermissionApply(activity);
            } else if (RomUtils.checkIsOppoRom()) {
                oppoROMPermissionApply(activity);
            }
        }
    }

    /**
     * Permission check
     * 
     * @param activity Current activity.
     * @return True --> open, false --> closed.
     */
    private static boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return commonROMPermissionCheck(activity);
        } else {
            // Runs the checks in the same order as requestFloatPermission, so the first true check
            // wins when more than one could match.
            if (RomUtils.checkIsMiuiRom()) {
                return miuiPermissionCheck(activity);
            } else if (RomUtils.checkIsMeizuRom()) {
                return meizuPermissionCheck(activity);
            } else if (RomUtils.checkIsHuaweiRom()) {
                return huaweiPermissionCheck(activity);
            } else if (RomUtils.checkIs360Rom()) {
                return qikuPermissionCheck(activity);
            } else if (RomUtils.checkIsOppoRom()) {
                return oppoROMPermissionCheck(activity);
            }
        }
        // Reached below API 23 when no ROM check matches, and commonROMPermissionCheck then
        // returns true without asking the system. For example, on API 22 with an unmatched ROM the
        // permission counts as granted.
        return commonROMPermissionCheck(activity);
    }

    private static boolean huaweiPermissionCheck(Activity activity) {
        return HuaweiUtils.checkFloatWindowPermission(activity);
    }

    private static boolean miuiPermissionCheck(Activity activity) {
        return MiuiUtils.checkFloatWindowPermission(activity);
    }

    private static boolean meizuPermissionCheck(Activity activity) {
        return MeizuUtils.checkFloatWindowPermission(activity);
    }

    private static boolean qikuPermissionCheck(Activity activity) {
        return QikuUtils.checkFloatWindowPermission(activity);
    }

    private static boolean oppoROMPermissionCheck(Activity activity) {
        return OppoUtils.checkFloatWindowPermission(activity);
    }

    private static boolean commonROMPermissionCheck(Activity activity) {
        // Checked first at any API level, so that ROM always gets its helper's answer.
        if (RomUtils.checkIsMeizuRom()) {
            return meizuPermissionCheck(activity);
        } else {
            // Starts as true, so below API 23, or when the reflective call throws, the check
            // reports the permission as granted.
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // Settings.canDrawOverlays(Context) is looked up by reflection and invoked as
                    // a static method, hence the null receiver.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, activity);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            return result;
        }
    }

    private static void ROM360PermissionApply(Activity activity) {
        QikuUtils.applyPermission(activity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    private static void huaweiROMPermissionApply(Activity activity) {
        HuaweiUtils.applyPermission(activity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    private static void meizuROMPermissionApply(Activity activity) {
        MeizuUtils.applyPermission(activity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    private static void miuiROMPermissionApply(Activity activity) {
        MiuiUtils.applyMiuiPermission(activity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    private static void oppoROMPermissionApply(Activity activity) {
        OppoUtils.applyOppoPermission(activity, REQUEST_FLOAT_PERMISSION_CODE);
    }

    private static void commonROMPermissionApply(Activity activity) {
        if (RomUtils.checkIsMeizuRom()) {
            meizuROMPermissionApply(activity);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // The reflection helper's exceptions are caught and logged here, so a failed
                    // lookup only leaves the screen unopened.
                    commonROMPermissionApplyInternal(activity);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void commonROMPermissionApplyInternal(Activity activity)
            throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        // The static field holding the action string is read by reflection; if the field is
        // missing, the exception goes to the caller.
        String action = (String) clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION").get(null);

        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A package: URI points the settings screen at this app's own entry rather than at the
            // list of all apps.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_FLOAT_PERMISSION_CODE);
        } else {
            Log.e(TAG, "commonROMPermissionApplyInternal: get ACTION_MANAGE_OVERLAY_PERMISSION fail");
        }
    }

}
