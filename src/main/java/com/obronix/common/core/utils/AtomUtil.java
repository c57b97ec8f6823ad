/*
 * Produces a device id that stays the same across calls by caching it in preferences. getDevi
 * returns the stored value unless it fails isDeviIllegal. In that case generateDevi tries several
 * sources in turn, falls back to a hash of random letters, and saves whatever it picks.
 */
package com.obronix.common.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.quavatro.cyvozo.network.utils.MD5Utils;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.core.R;

import java.util.Locale;

public class AtomUtil {

    /**
     * Preference key "phone.devi" with an empty default, so a first run reads as illegal and
     * triggers generation.
     */
    private static final PreferenceStore.StringStore deviStore = PreferenceStore.ofString("phone.devi", "");

    /**
     * 获取默认的设备id
     */
    public static String getDevi() {

        String devi = getCacheDevi();

        if (isDeviIllegal(devi)) {
            devi = generateDevi();
        }

        return devi;

    }

    private static String getCacheDevi() {
        return deviStore.get();
    }

    /**
     * Sources in order: the telephony device id, then Build.SERIAL, then an MD5 of a combined
     * hardware string, then an MD5 of 16 random letters. Each step runs only if the previous
     * result failed isDeviIllegal.
     */
    private static String generateDevi() {
        String devi = "";
        String deviSerial = "";

        TelephonyManager teleManager = (TelephonyManager) NvwaGlobalContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Read only when READ_PHONE_STATE is granted; an exception leaves deviSerial empty for
            // the next step.
            if (teleManager != null && ActivityCompat.checkSelfPermission(NvwaGlobalContext.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviSerial = teleManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isDeviIllegal(deviSerial)) {
            deviSerial = Build.SERIAL;
        }

        if (isDeviIllegal(deviSerial)) {
            try {
                StringBuilder topicStr = new StringBuilder();
                // A throw from this read is caught, so the string is still built from the
                // remaining fields.
                if (teleManager != null) {
                    try {
                        topicStr.append(teleManager.getDeviceId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                topicStr.append(Build.SERIAL);

                String androidId = Settings.Secure.getString(NvwaGlobalContext.getAppContext().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                // A missing ANDROID_ID adds a single space rather than the text "null".
                topicStr.append(androidId == null ? " " : androidId);

                // android device 相关系统信息
                String buildString = topicStr.append(Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI)
                        .append(Build.DEVICE).append(Build.DISPLAY).append(Build.HOST).append(Build.ID)
                        .append(Build.MANUFACTURER).append(Build.MODEL).append(Build.PRODUCT).append(Build.TAGS)
                        .append(Build.TYPE).append(Build.USER).append(Build.FINGERPRINT)
                        .append(getMacAddress())
                        .toString();


                // A null MAC address or Build field is appended by StringBuilder as the text
                // "null". The hash is taken only if the combined text passes the illegal check.
                if (!isDeviIllegal(buildString)) {
                    deviSerial = MD5Utils.encode(buildString);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (isDeviIllegal(deviSerial)) {
            devi = MD5Utils.encode(getRandomChar(16));
        } else {
            devi = deviSerial;
        }

        // The chosen value is stored, so later getDevi calls return it from the cache instead of
        // regenerating.
        saveDeviceId(devi);
        return devi;
    }

    private static boolean isDeviIllegal(String devi) {
        if (TextUtils.isEmpty(devi)) {
            return true;
        }
        if (StringUtils.isEmpty(devi)) {
            return true;
        }

        // The value is compared, ignoring case, with each entry in the illegal_devi string array;
        // a match rejects it just like an empty value.
        String[] illegalDevi = NvwaGlobalContext.getAppContext().getResources().getStringArray(R.array.illegal_devi);
        for (String illegal : illegalDevi) {
            if (devi.equalsIgnoreCase(illegal)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取mac地址
     */
    private static String getMacAddress() {
        try {
            // Returns null when the Wi-Fi service or its connection info is missing, or when any
            // call throws.
            WifiManager wifi = (WifiManager) NvwaGlobalContext.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return null;
            }
            String macAddress = info.getMacAddress();
            if (macAddress != null) {
                macAddress = macAddress.toLowerCase(Locale.getDefault());
            }
            return macAddress;
        } catch (Exception e) {
        }
        return null;
    }

    // 生成指定长度的随机小写字母串
    private static String getRandomChar(int len) {
        StringBuilder builder = new StringBuilder();
        String randomset = "abcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < len; i++) {
            // Math.random() lies in [0, 1), so the index runs from 0 to 25; for example 0.5 gives
            // 13, the letter n.
            char c = randomset.charAt((int) (Math.random() * 26));
            builder.append(c);
        }
        return builder.toString();
    }

    private static void saveDeviceId(String deviId) {
        deviStore.set(deviId);
    }
}
