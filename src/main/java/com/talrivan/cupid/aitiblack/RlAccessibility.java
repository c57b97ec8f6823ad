/*
 * Lists the installed accessibility services that either apply to every package or name the
 * calling app's package, and turns each one into an RlAccessibilityModel. The list comes from the
 * system AccessibilityManager. Each model is filled from the service's ResolveInfo and from the
 * application that owns it. The app's display label is looked up through the package manager held
 * by GlobalContext, not through the Context that was passed in. When data is missing, the result
 * is an empty list or empty strings rather than null.
 */
package com.talrivan.cupid.aitiblack;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityManager;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

public class RlAccessibility {

    public final static String TAG = "AccessibilityCheck";

    /**
     * 得到已安装的无障碍服务列表
     */
    public static List<RlAccessibilityModel> getInstalledAccessibilityServiceList(Context context) {
        // Each service's packageNames entries are compared against this package name.
        String thisPackageName = context.getPackageName();

        final List<RlAccessibilityModel> result = new ArrayList<>();
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With no accessibility system service there is nothing to query, so the empty list is
        // returned and callers never receive null.
        if (accessibilityManager == null) {
            return result;
        }
        List<AccessibilityServiceInfo> accessibilityServices = accessibilityManager.getInstalledAccessibilityServiceList();
        if (accessibilityServices != null && accessibilityServices.size() != 0) {
            for (AccessibilityServiceInfo info : accessibilityServices) {
                // A null packageNames means the service is not limited to particular packages, so
                // it is always kept. Otherwise it is kept only when the list names this app. For
                // example, with packageNames {"a", "b"} and this app "a", one model is added; with
                // this app "c", none is added.
                if (info.packageNames == null) {
                    result.add(RlAccessibility.getAccessibilityInfo(info));
                } else {
                    for (String packageName : info.packageNames) {
                        if (thisPackageName.equals(packageName)) {
                            result.add(RlAccessibility.getAccessibilityInfo(info));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds one model. The id and description are read straight from the service info, so they
     * are set even when the ResolveInfo chain is absent.
     */
    private static RlAccessibilityModel getAccessibilityInfo(final AccessibilityServiceInfo info) {
        String id = info.getId();
        String description = info.getDescription();

        // These start as empty strings so every model field stays non-null when the ResolveInfo
        // chain is missing.
        String serviceClassName = "";
        String serviceProcessName = "";
        String servicePackageName = "";
        String appClassName = "";
        String appPackageName = "";
        String appProcessName = "";
        String appName = "";

        ResolveInfo resolveInfo = info.getResolveInfo();
        // All three levels are checked before any of them is read. If any is null, only the id and
        // description end up in the model.
        if (resolveInfo != null && resolveInfo.serviceInfo != null && resolveInfo.serviceInfo.applicationInfo != null) {
            //service
            serviceClassName = resolveInfo.serviceInfo.name;
            serviceProcessName = resolveInfo.serviceInfo.processName;
            servicePackageName = resolveInfo.serviceInfo.packageName;

            //application
            appClassName = resolveInfo.serviceInfo.applicationInfo.className;
            appPackageName = resolveInfo.serviceInfo.applicationInfo.packageName;
            appProcessName = resolveInfo.serviceInfo.applicationInfo.processName;

            // The label is looked up by the owning application's package, not by the service's
            // package.
            appName = getApplicationNameByPackageName(appPackageName);
        }

        RlAccessibilityModel model = new RlAccessibilityModel();
        model.serviceId = id;
        model.serviceDescription = description;

        model.servicePackageName = servicePackageName;
        model.serviceClassName = serviceClassName;
        model.serviceProcessName = serviceProcessName;

        model.appName = appName;
        model.appPackageName = appPackageName;
        model.appClassName = appClassName;
        model.appProcessName = appProcessName;

        return model;
    }

    /**
     * Asks the package manager for the app's ApplicationInfo and converts its label to a String.
     * It returns "" when no package by that name is installed.
     */
    public static String getApplicationNameByPackageName(String packageName) {
        PackageManager pm = GlobalContext.getPackageManager();
        String name = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            name = pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {

        }
        return name;
    }
}
