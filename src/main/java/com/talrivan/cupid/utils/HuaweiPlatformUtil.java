/*
 * Reads a market track id from a content provider, querying with the app's package name as the
 * selection, and decides platform support from a system build-version property. Property lookups
 * go through getProp, which keeps each key's result in a static map. It tries a reflective
 * SystemProperties.get first and runs the getprop shell command only when that yields an empty
 * value. Failures are logged or printed and become null, empty or false instead of exceptions.
 */
package com.talrivan.cupid.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.io.IOUtils;
import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HuaweiPlatformUtil {
    private static final String TAG = "HuaweiPlatformUtil";
    /**
     * Index of the column whose string becomes the track id; only the first row is read.
     */
    private static final int COLUMN = 0;
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/3";

    private static final Pattern sNumberPattern = Pattern.compile("(\\d+)");
    private static Map<String, String> sProperties = new HashMap<>();

    public static String getMarketTrackId() {
        String packageName = GlobalContext.getPackageName();
        Uri uri = Uri.parse(PROVIDER_URI);
        ContentResolver resolver = GlobalContext.getContentResolver();
        String trackId = null;
        Cursor cursor = null;
        try {
            // The package name goes in as the selection string; the projection, selection args and
            // sort order are all null.
            cursor = resolver.query(uri, null, packageName, null, null);
            if (cursor != null) {
                // On an empty cursor getString throws, and the catch below leaves trackId null.
                cursor.moveToFirst();
                trackId = cursor.getString(COLUMN);
            }
        } catch (Exception e) {
            IKLogRecorder.e(TAG, "getMarketTrackId fail", e);
        } finally {
            if (cursor != null) {
                IOUtils.closeQuietly(cursor);
            }
        }

        return trackId;
    }

    public static boolean isSupportHuaweiPlatform() {
        String prop = getProp("ro.build.version.emui");
        if (TextUtils.isEmpty(prop)) {
            return false;
        }

        try {
            // The first run of digits is taken as the major version: "EmotionUI_5.0.1" matches 5
            // and gives true, while "4.1" matches 4 and gives false. A nonempty value with no
            // digits counts as supported, and a digit run too long for an int is mapped to false
            // by the catch.
            Matcher matcher = sNumberPattern.matcher(prop);
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(1)) > 4;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getProp(String key) {
        String value;
        // Empty and null results are cached too, so a key that failed once is not looked up again.
        if (sProperties.containsKey(key)) {
            value = sProperties.get(key);
        } else {
            value = getPropQuickly(key);
            // The shell fallback runs only when reflection gave null or an empty string.
            if (TextUtils.isEmpty(value)) {
                value = getPropSlowly(key);
            }
            sProperties.put(key, value);
        }
        return value;
    }

    private static String getPropQuickly(String key) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getStringMethod = clazz.getMethod("get", String.class, String.class);
            // The empty default makes a missing property come back as "" rather than null.
            value = (String) getStringMethod.invoke(null, key, "");
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
                | InvocationTargetException e) {
            e.printStackTrace();
        }
        return value;
    }

    private static String getPropSlowly(String key) {
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + key);
            p.waitFor();
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is returned; readLine gives null when the command prints
            // nothing, and getProp caches that null.
            return input.readLine();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return "";
        } finally {
            IOUtils.closeQuietly(input);
        }
    }
}
