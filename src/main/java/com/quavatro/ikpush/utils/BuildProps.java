/*
 * Finds the device's ROM family and version from system properties and answers vendor push
 * capability questions. getRomInfo caches one RomInfo per process. getRom checks four vendor
 * version properties in a fixed order through getProp. getProp caches every lookup and falls back
 * from a reflective SystemProperties call to running the getprop command, and isSupportHuaWeiPush
 * uses the same cached lookup.
 */
package com.quavatro.ikpush.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuildProps {
    /**
     * Immutable snapshot of brand, model, ROM family and ROM version; getRomInfo is the only
     * caller of the private constructor and passes 1 for both support flags.
     */
    public final static class RomInfo implements Serializable {
        public final String brand, model, rom, version;
        public final int support_vivo_intent, support_opush;

        private RomInfo(String brand, String model, String rom, String version, int support_vivo_intent, int support_opush) {
            this.brand = brand;
            this.model = model;
            this.rom = rom;
            this.version = version;
            this.support_vivo_intent = support_vivo_intent;
            this.support_opush = support_opush;
        }
    }

    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_ANDROID = "ANDROID";

    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static volatile RomInfo sRomInfo;

    /**
     * Returns the cached RomInfo when present, otherwise builds and stores one; two threads
     * arriving together may each build one and the later write is kept. context is not read.
     */
    public static RomInfo getRomInfo(Context context) {
        RomInfo romInfo = sRomInfo;
        if (romInfo != null)
            return romInfo;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        Pair<String, String> rom = getRom();
        return sRomInfo = new RomInfo(brand, model, rom.first, rom.second, 1, 1);
    }

    private static Pair<String, String> getRom() {
        // dict keeps insertion order, so EMUI is checked first, then MIUI, OPPO and VIVO, and the
        // first non-empty property sets the family.
        Map<String, String> props = CollectionUtils.dict(
                CollectionUtils.pair(KEY_VERSION_EMUI, ROM_EMUI),
                CollectionUtils.pair(KEY_VERSION_MIUI, ROM_MIUI),
                CollectionUtils.pair(KEY_VERSION_OPPO, ROM_OPPO),
                CollectionUtils.pair(KEY_VERSION_VIVO, ROM_VIVO));
        for (Map.Entry<String, String> entry : props.entrySet()) {
            String prop = entry.getKey();
            String value = getProp(prop);
            if (!TextUtils.isEmpty(value))
                return CollectionUtils.pair(entry.getValue(), value);
        }
        // With no vendor property found, the family is ANDROID and the version is V plus the SDK
        // level, for example V30 on API 30.
        return CollectionUtils.pair(ROM_ANDROID, "V" + Build.VERSION.SDK_INT);
    }

    private final static Map<String, String> sProperties = new HashMap<>();
    private final static Object lock = new Object();

    /**
     * Results are cached under the lock, empty and null ones included, so a missing property is
     * not queried again. The lookup runs outside the lock, so concurrent first calls for one key
     * may both query, and the later result is kept.
     */
    public static String getProp(String prop) {
        synchronized (lock) {
            if (sProperties.containsKey(prop))
                return sProperties.get(prop);
        }
        String value = getPropQuickly(prop);
        if (TextUtils.isEmpty(value))
            value = getPropSlowly(prop);
        synchronized (lock) {
            sProperties.put(prop, value);
            return value;
        }
    }

    private static String getPropQuickly(String prop) {
        String propVal = "";
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // The empty default makes an unset property come back empty, and any reflection
            // failure also leaves it empty, which sends getProp to the command.
            propVal = (String) method.invoke(null, prop, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return propVal;
    }

    private static String getPropSlowly(String prop) {
        String line = "";
        BufferedReader input = null;
        try {
            Process p;
            // Waits for the process to end and then reads only the first output line; the result
            // stays empty if an exception comes first and is null when there is no output.
            p = Runtime.getRuntime().exec("getprop " + prop);
            p.waitFor();
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(input);
        }
        return line;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi");
    }

    //华为推送最低版本能力要求大于EMUI4.0,低于EMUI4.0的情况不进行华为推送注册。
    private final static Pattern numberPat = Pattern.compile("(\\d+)");

    public static boolean isSupportHuaWeiPush() {
        String EMUI = getProp(KEY_VERSION_EMUI);
        if (TextUtils.isEmpty(EMUI))
            return false;
        try {
            Matcher matcher = numberPat.matcher(EMUI);
            // Only the first run of digits counts: EmotionUI_4.1 gives 4 and returns false,
            // EmotionUI_5.0 gives 5 and returns true. A value with no digits, or a number too big
            // for an int, ends at true.
            if (matcher.find()) {
                int version = Integer.parseInt(matcher.group(1));
                if (version <= 4) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
