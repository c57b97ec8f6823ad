/*
 * Reads Android system properties through the hidden SystemProperties.get, resolved once by
 * reflection, and inspects a vendor permission manager by reflection to decide whether location
 * permission should be requested. Property reads turn failures into null, while the permission
 * check lets its reflection errors reach the caller.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemInfoUtils {

    /**
     * Resolved at class load; null when the class or method cannot be found, which makes every
     * property read return null.
     */
    private static final Method getStringPropertyMethod = getStringPropertyMethod();

    private static Method getStringPropertyMethod() {
        try {
            Class systemProperties = null;
            try {
                // If this lookup fails, the system class loader is tried; a second failure lands
                // in the outer catch.
                systemProperties = Class.forName("android.os.SystemProperties");
            } catch (Exception e) {
                // 回退到系统类加载器加载
                systemProperties = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");

            }
            return systemProperties.getMethod("get", String.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the trimmed value, or null when the method is unavailable, the call throws, or it
     * returns null.
     */
    private static String getSystemProperty(String key) {
        String ret = null;
        if (getStringPropertyMethod != null) {
            try {
                String temp = (String) (getStringPropertyMethod.invoke(null, key));
                if (temp != null) {
                    ret = temp.trim();
                }
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    private static final String SYSTEM_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * True only when the property named by the constant is present and non-empty after trimming.
     */
    public static boolean isVivoRom() {
        return !TextUtils.isEmpty(getSystemProperty(SYSTEM_VERSION_VIVO));
    }

    /**
     * 通过反射读取 Vivo 权限管理的监控列表和信任列表，判断是否需要请求位置权限
     *
     * @return 是否需要请求位置权限
     */
    public static boolean needAskLocationPermissionVivo6(Context context) throws Exception {
        // Throws when the manager class, a method or a field is missing, or when getVPM returns
        // null.
        final String packageName = context.getPackageName();
        Class<?> cls = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
        Object permissionManager = cls.getDeclaredMethod("getVPM", Context.class).invoke(null, context);
        if (permissionManager == null) {
            throw new Exception("can't get VivoPermissionManager");
        }
        Method getMonitorAppListMethod = cls.getDeclaredMethod("getMonitorAppList");
        Method getTrustedAppListMethod = cls.getDeclaredMethod("getTrustedAppList");

        getMonitorAppListMethod.setAccessible(true);
        getTrustedAppListMethod.setAccessible(true);

        List<?> monitorAppList = (List<?>) getMonitorAppListMethod.invoke(permissionManager);
        List<?> trustedAppList = (List<?>) getTrustedAppListMethod.invoke(permissionManager);

        // The monitor list is checked first, so a match there decides the answer even if the
        // package also appears in the trusted list.
        if (monitorAppList != null) {
            for (Object vivoInfo : monitorAppList) {
                if (vivoInfo == null) {
                    continue;
                }
                Class vpiClass = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");
                Field warningField = vpiClass.getDeclaredField("WARNING");
                warningField.setAccessible(true);
                // WARNING is read from each non-null entry before the package check; a matching
                // entry's permission result for argument 12 is compared with that value.
                int warningResult = (int) warningField.get(vivoInfo);

                Field packageNameField = vivoInfo.getClass().getDeclaredField("mPackageName");
                packageNameField.setAccessible(true);
                if (packageName.equals(packageNameField.get(vivoInfo))) {
                    Method getPermissionResultMethod = vivoInfo.getClass().getDeclaredMethod("getPermissionResult", int.class);
                    getPermissionResultMethod.setAccessible(true);
                    // 权限结果为 WARNING 时需要请求权限
                    return (int) getPermissionResultMethod.invoke(vivoInfo, 12) == warningResult;
                }
            }
        }
        // Reached only when no monitored entry matched; a trusted match means no request is
        // needed, and no match in either list means one is.
        if (trustedAppList != null) {
            for (Object vivoInfo : trustedAppList) {
                if (vivoInfo == null) {
                    continue;
                }
                Field packageNameField = vivoInfo.getClass().getDeclaredField("mPackageName");
                packageNameField.setAccessible(true);
                if (packageName.equals(packageNameField.get(vivoInfo))) {
                    // 在信任列表中，不需要请求权限
                    return false;
                }
            }
        }

        // 既不在监控列表也不在信任列表，需要请求权限
        return true;
    }
}
