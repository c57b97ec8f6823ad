/*
 * Builds the map of common fields attached to tracking events. It merges live values from the
 * current tracker configuration, device facts captured once in init, and a network type that a
 * connectivity broadcast receiver keeps current. init must run first with a Context; until then
 * getAtomMap still returns the configuration fields but starts no network observation and caches
 * no identifiers. The first getAtomMap call after init, while tracking is enabled, reads the
 * network type and registers the receiver, which from then on refreshes the cached value on each
 * connectivity change. A per-user sequence counter numbers the maps and restarts at zero whenever
 * the uid changes.
 */
package com.quavatro.cyvozo.tracker;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.utils.EncryptUtils;
import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;
import com.quavatro.cyvozo.atom.utils.AtomNetworkUtils;
import com.quavatro.cyvozo.tracker.utils.SystemInfoUtils;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackerAtomManager {

    /**
     * Eager singleton; the private constructor leaves this as the only instance, shared by the
     * receiver and all callers.
     */
    private static final TrackerAtomManager sInstance = new TrackerAtomManager();

    /**
     * aid, icc, mtid and mtxid are copied from the config on the first getAtomMap call after init
     * that finds aid empty. Once aid is non-empty they stay fixed.
     */
    private String aid = "";
    private String cv = "";
    private String uid = "";
    private String ua = "";
    private String osversion = "";
    /**
     * Sequence number placed in each map; it is post-incremented per call and reset when the uid
     * seen by getAtomMap changes.
     */
    private int seq = 0;
    private String icc = "";
    private String mtid = "";
    private String mtxid = "";
    /**
     * Network type string, written only by refreshNetworkInfo and empty until network observation
     * starts.
     */
    private String conn = "";

    private Context mContext;

    /**
     * Guards receiver registration so it happens at most once, no matter how many maps are built.
     */
    private final AtomicBoolean hasObserveNetworkChange = new AtomicBoolean(false);

    public static TrackerAtomManager getInstance() {
        return sInstance;
    }

    private TrackerAtomManager() {
    }

    /**
     * Returns the cv captured at init, not the live config value that getAtomMap puts in the map.
     */
    public String getCv() {
        return cv;
    }

    /**
     * Reads the uid live from the config and turns a missing config or null uid into "", so the
     * comparison in getAtomMap never sees null on this side.
     */
    public String getUid() {
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config == null) {
            return "";
        }

        String uid = config.getUid();
        return uid == null ? "" : uid;
    }

    /**
     * Synchronized so the seq increment, the uid-change reset and the identifier caching from one
     * call cannot interleave with another call. Keys go into a LinkedHashMap, so their order is
     * fixed by the put order below, with extras last.
     */
    public synchronized LinkedHashMap<String, String> getAtomMap() {
        LinkedHashMap<String, String> atomMap = new LinkedHashMap<>();

        // The compareAndSet is evaluated only when a context exists and tracking is enabled, so
        // calls made earlier or while disabled do not use up the one-time flag.
        if (mContext != null && Trackers.getInstance().isEnable() && hasObserveNetworkChange.compareAndSet(false, true)) {
            refreshNetworkInfo();
            observeNetworkChange(mContext);
        }

        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config != null) {
            atomMap.put("cv", config.getCv());
            atomMap.put("lc", config.getLc());
            atomMap.put("uid", config.getUid());
            atomMap.put("cc", config.getCC());

            atomMap.put("evid", config.getDevi());
            atomMap.put("smid", config.getSmid());
            atomMap.put("oaid", config.getOaid());
            atomMap.put("ndid", config.getNdid());

            atomMap.put("msid", config.getMsid());
            atomMap.put("meid", config.getMeid());

            // If the config keeps returning an empty aid, this block runs again on every call and
            // re-reads all four values.
            if (mContext != null && TextUtils.isEmpty(aid)) {
                aid = config.getAid();
                icc = config.getIcc();
                mtid = config.getMtId();
                mtxid = config.getMtxId();
            }
        } else {
            // A missing config yields the same keys with empty values, so consumers see the same
            // key set either way.
            atomMap.put("cv", "");
            atomMap.put("lc", "");
            atomMap.put("uid", "");
            atomMap.put("cc", "");
            atomMap.put("evid", "");
            atomMap.put("smid", "");
            atomMap.put("oaid", "");
            atomMap.put("ndid", "");

            atomMap.put("msid", "");
            atomMap.put("meid", "");
        }

        atomMap.put("afid", config != null ? config.getAfid() : "");
        atomMap.put("source_info", config != null ? config.getSourceInfo() : "");

        atomMap.put("logid", config != null ? config.getLogId() : "");

        // Encrypted from the cached fields, so these stay encrypted empty strings until the
        // caching block above has filled them.
        atomMap.put("eicc", EncryptUtils.encrypt(icc));
        atomMap.put("eaid", EncryptUtils.encrypt(aid));

        atomMap.put("ua", ua);
        atomMap.put("ik_appid", AtomManager.getInstance().getAtomModel().getAppId());

        atomMap.put("conn", conn);
        atomMap.put("osversion", osversion);
        atomMap.put("mtid", mtid);
        atomMap.put("mtxid", mtxid);

        // Example: maps built for uid "u1" carry seq 0, 1, 2; when the config switches to "u2",
        // seq resets and the next map carries 0 again.
        String uid = getUid();
        if (!uid.equals(this.uid)) {
            seq = 0;
            TrackerLogger.i(String.format("TrackerAtomManager: uid更换 %s -> %s, seq重置为0", this.uid, uid));
            this.uid = uid;
        }
        atomMap.put("seq", String.valueOf(seq++));


        // Extras are copied last, so an extra whose key matches a built-in field overwrites it.
        // The copy holds the extras map's own lock, and any Throwable is logged so the map built
        // so far is still returned.
        if (config != null && config.getExtras() != null) {
            synchronized (config.getExtras()) {
                try {
                    atomMap.putAll(config.getExtras());
                } catch (Throwable throwable) {
                    TrackerLogger.e(String.format("TrackerAtomManager: 读取extras发生异常, e=%s", throwable));
                }
            }
        }

        return atomMap;
    }

    private void observeNetworkChange(Context context) {
        // Registers a fresh receiver on the context that init stored.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(new TrackerAtomNetworkChangeReceiver(), filter);
    }

    /**
     * Package-private so the receiver can call it; before init it does nothing.
     */
    void refreshNetworkInfo() {
        if (mContext == null) {
            return;
        }

        conn = AtomNetworkUtils.getNetworkType(mContext);
    }

    /**
     * Only the first call takes effect. Later calls log and keep the original context and captured
     * values.
     */
    public void init(Context context) {
        if (mContext != null) {
            TrackerLogger.i("TrackerAtomManager has been initialized");
            return;
        }

        mContext = context;

        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config != null) {
            this.cv = config.getCv();
            this.uid = config.getUid();
        } else {
            this.cv = "";
            this.uid = "";
        }

        // Concatenates manufacturer and model and strips spaces, e.g. "Acme" and "X 1" become
        // "AcmeX1".
        ua = (Build.MANUFACTURER + Build.MODEL).replace(" ", "");

        // Prefixes the SDK level, e.g. 29 becomes "android_29".
        this.osversion = "android_" + Integer.toString(Build.VERSION.SDK_INT);

        TrackerLogger.i("TrackerAtomManager init");
    }

    /**
     * Returns a two-element array: the SSID encoded by TrackerMd5Utils, then the BSSID without
     * colons, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". Either slot stays "" when
     * unavailable, and both stay "" before init or on any failure.
     */
    private String[] getWifiState() {
        String[] result = new String[]{"", ""};

        if (mContext == null) {
            return result;
        }

        // On Vivo ROMs at API 22 or 23, the method returns empty results when the
        // location-permission check says permission must still be requested, or when that check
        // throws.
        if (SystemInfoUtils.isVivoRom() && (Build.VERSION.SDK_INT == Build.VERSION_CODES.M || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SystemInfoUtils.needAskLocationPermissionVivo6(mContext)) {
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }

        try {
            WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info == null) {
                return result;
            }
            String ssid = info.getSSID();
            String bsid = info.getBSSID();
            result[0] = !TextUtils.isEmpty(ssid) ? TrackerMd5Utils.encode(ssid.getBytes()) : "";
            result[1] = !TextUtils.isEmpty(bsid) && bsid.contains(":") ? bsid.replaceAll(":", "") : "";
            return result;
        } catch (Throwable throwable) {
            TrackerLogger.e("getWifiState failed");
            return result;
        }
    }

    /**
     * Delegates to AtomNetworkUtils; before init it returns lowercase "unknown", unlike the
     * uppercase "UNKNOWN" of getNetWorkType.
     */
    public String getNetWorkName() {
        if (mContext != null) {
            return AtomNetworkUtils.getNetworkType(mContext);
        }

        return "unknown";
    }

    @Deprecated()
    public String getNetWorkType() {
        if (mContext == null) {
            return "UNKNOWN";
        }

        String netWorkType = "UNKNOWN";

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "ConnectivityManager not found";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();

            if (typeName.equalsIgnoreCase("WIFI")) {
                netWorkType = "WIFI";

            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                netWorkType = TextUtils.isEmpty(proxyHost) ? this.mobileNetworkType() : "WAP";
            }
        }

        return netWorkType;
    }

    @Deprecated()
    private String mobileNetworkType() {
        if (mContext == null) {
            return "UNKNOWN";
        }

        String mobileNetworkType = "UNKNOWN";

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "TM==null";
        }
        try {
            if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "UNKNOWN";
            }
        } catch (Exception e) {
            return "UNKNOWN";
        }

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                mobileNetworkType = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                mobileNetworkType = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                mobileNetworkType = "3G";
                break;
            default:
                mobileNetworkType = "4G";
                break;
        }

        return mobileNetworkType;
    }

    /**
     * Static so the system can create it without an outer instance. It ignores other actions and
     * does nothing while tracking is disabled, so the cached network type is not updated during
     * that time.
     */
    public static class TrackerAtomNetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Trackers.getInstance().isEnable()) {
                    TrackerAtomManager.getInstance().refreshNetworkInfo();
                }
            }
        }
    }
}
