package com.talrivan.cupid.utils;

import android.content.Context;

import io.rong.common.SystemUtils;

/**
 * Tells the app's main process (named as the package) from its other processes.
 */
public class RlProcessUtil {

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(SystemUtils.getCurrentProcessName(context));
    }
}
