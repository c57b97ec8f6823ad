/*
 * Classifies the device's current connection into a short label such as "wifi", "4G" or
 * "no_network", mostly from ConnectivityManager and TelephonyManager, and also answers separate
 * questions about proxies, VPN and permissions. getNetworkType tests internet access first, then
 * the transport. For cellular it turns the raw telephony code into a generation, and LTE is
 * upgraded to 5G from the display-override type or a reflected NR state. The override type comes
 * from a listener registered once on the first 5G check; the listener writes the shared
 * sOverrideNetType and asks AtomManager to refresh its network state when the value changes. The
 * deprecated members form an older, separate classification built on type names and the default
 * proxy host.
 */
package com.quavatro.cyvozo.atom.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AtomNetworkUtils
 * 网络状态工具类
 */
public class AtomNetworkUtils {
    private static final String TAG = "AtomNetworkUtils";

    /**
     * 网络连接状态
     */
    private static final String WIFI = "wifi";
    /**
     * These are the labels getNetworkType returns; "mobile" is also the fallback for cellular
     * codes that parseMobileNetType does not map.
     */
    private static final String MOBILE = "mobile";
    private static final String ETHERNET = "ethernet";
    private static final String BLUETOOTH = "bluetooth";
    private static final String UNKNOWN = "unknown";

    private static final String NO_NETWORK = "no_network";

    /**
     * 移动网络代码
     */
    private static final int NETWORK_TYPE_1XRTT = 7; // 2g
    /**
     * These carry the same numbers as the Android TelephonyManager NETWORK_TYPE_ constants, so raw
     * values from getMobileNetType can be switched on directly; the trailing notes give the
     * generation that parseMobileNetType assigns.
     */
    private static final int NETWORK_TYPE_CDMA = 4; // 2g
    private static final int NETWORK_TYPE_EDGE = 2; // 2g
    private static final int NETWORK_TYPE_EHRPD = 14; // 3g
    private static final int NETWORK_TYPE_EVDO_0 = 5; // 3g
    private static final int NETWORK_TYPE_EVDO_A = 6; // 3g
    private static final int NETWORK_TYPE_EVDO_B = 12; // 3g
    private static final int NETWORK_TYPE_GPRS = 1; // 2g
    private static final int NETWORK_TYPE_HSDPA = 8; // 3g
    private static final int NETWORK_TYPE_HSPA = 10; // 3g
    private static final int NETWORK_TYPE_HSPAP = 15; // 3g
    private static final int NETWORK_TYPE_HSUPA = 9; // 3g
    private static final int NETWORK_TYPE_IDEN = 11; // 2g
    private static final int NETWORK_TYPE_LTE = 13; // 4g
    private static final int NETWORK_TYPE_NR = 20; // 5g
    private static final int NETWORK_TYPE_UMTS = 3; // 3g
    private static final int NETWORK_TYPE_UNKNOWN = 0;   // unknown

    /**
     * Last override network type reported by AtomPhoneStateListener. It is volatile because the
     * callback writes it while other threads read it in is5G. It starts at 0, which none of the
     * values is5G accepts, so until the first callback only the reflected NR check can report 5G.
     */
    private static volatile int sOverrideNetType = NETWORK_TYPE_UNKNOWN;
    /**
     * Guards listener registration: compareAndSet lets only the first caller register, and each
     * failure resets it to false so that a later call tries again.
     */
    private static final AtomicBoolean sListenerSwitch = new AtomicBoolean(false);

    /**
     * 获取网络连接状态
     * @param context context
     * @return 状态文字
     */
    @NonNull
    @Keep
    public static String getNetworkType(@NonNull Context context) {
        // The order decides the label. Without the network-state permission isConnectingInternet
        // is false, so the result is "no_network" even on a live link. Wi-Fi is tested before
        // cellular. A cellular link resolves through getMobileNetType and parseMobileNetType, e.g.
        // code 13 with an NR_NSA override gives "5G".
        if (!isConnectingInternet(context)) {
            return NO_NETWORK;
        } else if (isWifiConnection(context)) {
            return WIFI;
        } else if (isMobileConnection(context)) {
            return parseMobileNetType(getMobileNetType(context), context);
        } else if (isBluetoothConnection(context)) {
            return BLUETOOTH;
        } else if (isEthernetConnection(context)) {
            return ETHERNET;
        } else {
            return UNKNOWN;
        }
    }

    /**
     * 判断是否获取了所需的权限
     * @param context context
     * @return 是否获取了所有所需权限
     */
    @Keep
    public static boolean hasPermissions(@NonNull Context context) {
        // Both the network-state and the phone-state permissions must be granted; if either is
        // missing this is false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否获取了更精准定位的权限
     * @param context context
     * @return 是否获取了所需权限
     */
    @Keep
    public static boolean hasFullPermissions(@NonNull Context context) {
        // Adds coarse location on top of hasPermissions; isNRConnection needs that permission
        // before it reads ServiceState.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查系统代理
     * @param hostProperty 主机属性
     * @param portProperty 端口属性
     * @return true 已连接代理，false 未连接代理
     */
    private static boolean hasSystemProxy(@NonNull String hostProperty, @NonNull String portProperty) {
        // Empty property names are a caller error, so this throws rather than returning false.
        if (TextUtils.isEmpty(hostProperty) || TextUtils.isEmpty(portProperty))
            throw new IllegalArgumentException("参数不允许出现空值");

        boolean hasProxy = false;
        try {
            String host = System.getProperty(hostProperty);
            String portStr = System.getProperty(portProperty);

            // A missing port becomes -1 and counts as no proxy. A non-numeric port throws
            // NumberFormatException, which is caught below, so a set host with port "8080" gives
            // true but port "abc" gives false.
            int port = Integer.parseInt(portStr == null ? "-1" : portStr);
            if (!TextUtils.isEmpty(host) && port != -1) {
                hasProxy = true;
            }
        } catch (Exception e) {
            hasProxy = false;
        }

        return hasProxy;
    }

    /**
     * 判断是否设置了HTTP代理
     * @return 是否设置了HTTP代理
     */
    @Keep
    public static boolean hasHttpProxy() {
        return hasSystemProxy("http.proxyHost", "http.proxyPort");
    }

    /**
     * 判断是否设置了HTTPS代理
     * @return 是否设置了HTTPS代理
     */
    @Keep
    public static boolean hasHttpsProxy() {
        return hasSystemProxy("https.proxyHost", "https.proxyPort");
    }

    /**
     * 判断是否连接VPN代理
     * @param context context
     * @return false 无VPN连接或不支持VPN连接判断，true 存在VPN连接
     */
    @Keep
    public static boolean isConnectingVpn(@NonNull Context context) {
        // Without the network-state permission the answer is false rather than an exception.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "isConnectingVpn: no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // On API 23+ only the active network is checked, and it is a VPN when it lacks
        // NET_CAPABILITY_NOT_VPN. On API 21–22 every network is scanned and any VPN counts. Below
        // 21 the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = cm.getActiveNetwork();
            NetworkCapabilities caps = nw != null ? cm.getNetworkCapabilities(nw) : null;
            return caps != null && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (Network nw : cm.getAllNetworks()) {
                if (nw == null) {
                    continue;
                }

                NetworkCapabilities caps = cm.getNetworkCapabilities(nw);
                if (caps == null) {
                    continue;
                }

                if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是否连接网络
     * @param context context
     * @return 是否连接网络
     */
    @Keep
    public static boolean isConnectingInternet(@NonNull Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "isConnectingInternet: no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // API 23+ reads the INTERNET capability of the active network, which says the network is
        // meant to reach the internet, not that it has been validated. Older releases use the
        // legacy NetworkInfo connected and available flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network nw = cm.getActiveNetwork();
            NetworkCapabilities caps = nw != null ? cm.getNetworkCapabilities(nw) : null;
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * 判断是否连接了无线网络
     * @param context context
     * @return 是否连接了无线网络
     */
    @Keep
    public static boolean isWifiConnection(@NonNull Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Up to API 27 the legacy NetworkInfo type decides, with WiMAX counted as Wi-Fi; from API
        // 28 the transport of the active network's capabilities decides.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            if (info.isConnected() && info.isAvailable() && (
                    type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX)) {
                return true;
            }
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return false;
    }

    /**
     * 判断是否连接了蓝牙网络
     * @param context context
     * @return 是否连接了蓝牙网络
     */
    @Keep
    public static boolean isBluetoothConnection(@NonNull Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // This is the same two-path check as isWifiConnection, matching the Bluetooth type or
        // transport.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            if (info.isConnected() && info.isAvailable() && type == ConnectivityManager.TYPE_BLUETOOTH) {
                return true;
            }
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        }
        return false;
    }

    /**
     * 判断是否连接了以太网
     * @param context context
     * @return 是否连接了以太网
     */
    @Keep
    public static boolean isEthernetConnection(@NonNull Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // This is the same two-path check as isWifiConnection, matching the Ethernet type or
        // transport.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            if (info.isConnected() && info.isAvailable() && type == ConnectivityManager.TYPE_ETHERNET) {
                return true;
            }
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        }
        return false;
    }

    /**
     * 判断是否连接了蜂窝网络
     * @param context context
     * @return 是否连接了蜂窝网络
     */
    @Keep
    public static boolean isMobileConnection(@NonNull Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no access network state permission");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // This is the same two-path check as isWifiConnection, matching the mobile type or the
        // cellular transport.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            int type = info.getType();
            if (info.isConnected() && info.isAvailable() && type == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } else {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }

            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        return false;
    }

    /**
     * Returns a raw telephony code, or 0 when the type is unknown or the phone-state permission is
     * missing. It tries three sources in turn because each can report 0: getNetworkType, then
     * getDataNetworkType on API 24+, then the legacy NetworkInfo subtype of the active network.
     */
    @Keep
    public static int getMobileNetType(@NonNull Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            IKLog.e(TAG, "no read phone state permission");
            return NETWORK_TYPE_UNKNOWN;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return NETWORK_TYPE_UNKNOWN;
        }

        int networkType = telephony.getNetworkType();

        if (networkType == NETWORK_TYPE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkType = telephony.getDataNetworkType();
        }

        if (networkType == NETWORK_TYPE_UNKNOWN) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    networkType = info.getSubtype();
                }
            }
        }

        return networkType;
    }

    /**
     * Maps a raw code to "2G", "3G", "4G" or "5G". LTE may carry 5G non-standalone, so it is
     * upgraded when is5G agrees. Any other code, including 0, falls to "mobile", e.g. 14 gives
     * "3G" and 0 gives "mobile".
     */
    @NonNull
    @Keep
    public static String parseMobileNetType(int netType, @NonNull Context context) {
        switch (netType) {
            case NETWORK_TYPE_NR:
                return "5G";
            case NETWORK_TYPE_LTE:
                return is5G(context) ? "5G" : "4G";
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_IDEN:
            case NETWORK_TYPE_1XRTT:
                return "2G";
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                return "3G";
            default:
                return MOBILE;
        }
    }

    /**
     * 判断当前网络是否是5G
     * @param context Context
     * @return boolean
     */
    private static boolean is5G(@NonNull Context context) {
        // On API 30+ an override of NR_NSA, NR_NSA_MMWAVE or LTE_ADVANCED_PRO counts as 5G before
        // the code falls back to the reflected NR state; earlier releases have only the reflected
        // check. The first call here also registers the listener, so it still sees the initial
        // override value of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int netType = getOverrideMobileNetType(context);
            return netType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                    || netType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                    || netType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO
                    || isNRConnection(context);
        }
        return isNRConnection(context);
    }

    @Keep
    private static int getOverrideMobileNetType(@NonNull Context context) {
        // 仅首次调用时注册监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // compareAndSet makes registration happen once across threads. After that the listener
            // keeps sOverrideNetType current, so later calls only read the field.
            if (sListenerSwitch.compareAndSet(false, true)) {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony == null) {
                    sListenerSwitch.compareAndSet(true, false);
                    return NETWORK_TYPE_UNKNOWN;
                }
                try {
                    telephony.listen(new AtomPhoneStateListener(), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                } catch (Throwable throwable) {
                    // Resetting the flag allows a retry on a later call, and the method still
                    // returns whatever sOverrideNetType currently holds.
                    sListenerSwitch.compareAndSet(true, false);
                    throwable.printStackTrace();
                }
            }
        }

        return sOverrideNetType;
    }

    /**
     * Needs API 28+ and both the coarse-location and phone-state permissions; any missing piece,
     * any absent method or any exception gives false.
     */
    @SuppressWarnings("ReflectionForUnavailableAPI")
    @Keep
    private static boolean isNRConnection(@NonNull Context context) {
        if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return false;
                }

                ServiceState serviceState = telephonyManager.getServiceState();
                if (serviceState == null) {
                    return false;
                }

                Method method = null;
                // ServiceState.getNrState() 是通过反射的手段来获取
                // 如果权限不够或者反射获取的异常，都视为结果就不是5G
                for (Method temp : serviceState.getClass().getDeclaredMethods()) {
                    // Only methods declared on the runtime ServiceState class are searched, not
                    // inherited ones. The first whose name is getNrStatus or getNrState is used
                    // and made accessible so that a non-public method can be invoked.
                    if (temp.getName().equals("getNrStatus") || temp.getName().equals("getNrState")) {
                        method = temp;
                        method.setAccessible(true);
                        break;
                    }
                }

                if (method == null) {
                    return false;
                }

                try {
                    Object state = method.invoke(serviceState);
                    if (state != null) {
                        // Only a returned value of exactly 3 counts as NR. A non-Integer result
                        // throws ClassCastException, which is caught and ends as false.
                        return (Integer) state == 3;
                    }
                } catch (Throwable ignored) {
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 无线网络连接
     */
    @Deprecated
    public static final String NETWORKTYPE_WIFI = "WIFI";

    /**
     * 手机联网wap网关
     */
    @Deprecated
    public static final String NETWORKTYPE_WAP = "WAP";

    /**
     * 终端无网络
     */
    @Deprecated
    public static final String NETWORKTYPE_INVALID = "UNKNOWN";

    /**
     * 网络类型常量
     */
    @Deprecated
    public static final class NetworkType {
        /**
         * These are input codes for getNetworkName and are separate from the telephony codes
         * above, e.g. 4 here means TYPE_2G while 4 there is CDMA.
         */
        public static final int UNKNOWN = 0;
        public static final int NONE = 1;
        public static final int CMWAP = 2;
        public static final int CTWAP = 3;
        public static final int TYPE_2G = 4;
        public static final int TYPE_3G = 5;
        public static final int WIFI = 6;
        public static final int WIRED = 7;
    }

    /**
     * 获取移动网络名称
     * @param netType
     * @return
     */
    @Deprecated
    public static String getNetworkName(int netType, Context context) {
        // UNKNOWN, NONE and unlisted codes give an empty string. TYPE_3G asks getNetWorkType and
        // returns "4G" only when that reports 4G, otherwise "3G". WIRED shares the "wifi" label
        // with WIFI.
        String netName = "";

        switch (netType) {
            case NetworkType.UNKNOWN:
            case NetworkType.NONE:
            default:
                break;
            case NetworkType.CMWAP:
                netName = "Cmwap";
                break;
            case NetworkType.CTWAP:
                netName = "ctwap";
                break;
            case NetworkType.TYPE_2G:
                netName = "GPRS";
                break;
            case NetworkType.TYPE_3G:
                String netTypeStr = AtomNetworkUtils.getNetWorkType(context);
                if ("4G".equalsIgnoreCase(netTypeStr)) {
                    netName = "4G";
                } else {
                    netName = "3G";
                }
                break;
            case NetworkType.WIFI:
            case NetworkType.WIRED:
                netName = "wifi";
                break;
        }

        return netName;
    }

    /**
     * 获取当前网络类型
     * @return String: current network type
     */
    @SuppressLint("MissingPermission")
    @Deprecated
    public static String getNetWorkType(Context context) {
        // Has no permission check of its own. It returns "WIFI", returns "WAP" when a mobile link
        // has a default proxy host, and returns the mobileNetworkType label for other mobile
        // links. It returns "UNKNOWN" when nothing is connected and null for a connected link of
        // any other type, such as Ethernet.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "ConnectivityManager not found";
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        String state = null;
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                state = NETWORKTYPE_WIFI;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                String ep = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(ep)) {
                    state = mobileNetworkType(context);
                } else {
                    state = NETWORKTYPE_WAP;
                }
            }
        } else {
            state = NETWORKTYPE_INVALID;
        }

        return state;
    }

    /**
     * 移动网络类型宏观分类
     */
    @SuppressLint("MissingPermission")
    @Deprecated
    private static String mobileNetworkType(Context context) {
        // Starts from "4G", which is also returned when the phone-state permission is missing or
        // the telephony call throws. Unlisted codes, such as 20 for NR, map to "4G" too, while 0
        // gives "UNKNOWN".
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager == null) {
            return "TM==null";
        }
        String type = "4G";

        try {
            int hasPermissionReadPhoneState =
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (hasPermissionReadPhoneState != PackageManager.PERMISSION_GRANTED)
                return type;
            switch (tManager.getNetworkType()) {
                case NETWORK_TYPE_UNKNOWN:
                    type = "UNKNOWN";
                    break;
                case NETWORK_TYPE_GPRS:
                case NETWORK_TYPE_EDGE:
                    type = "2G";
                    break;
                case NETWORK_TYPE_UMTS:
                    type = "3G";
                    break;
                case NETWORK_TYPE_CDMA:
                    type = "2G";
                    break;
                case NETWORK_TYPE_EVDO_0:
                case NETWORK_TYPE_EVDO_A:
                    type = "3G";
                    break;
                case NETWORK_TYPE_1XRTT:
                    type = "2G";
                    break;
                case NETWORK_TYPE_HSDPA:
                case NETWORK_TYPE_HSUPA:
                case NETWORK_TYPE_HSPA:
                    type = "3G";
                    break;
                case NETWORK_TYPE_IDEN:
                    type = "2G";
                    break;
                case NETWORK_TYPE_EVDO_B:
                    type = "3G";
                    break;
                case NETWORK_TYPE_LTE:
                    type = "4G";
                    break;
                case NETWORK_TYPE_EHRPD:
                case NETWORK_TYPE_HSPAP:
                    type = "3G";
                    break;
                default:
                    type = "4G";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * 监听器
     */
    private static class AtomPhoneStateListener extends PhoneStateListener {

        /**
         * Stores each new override type and asks AtomManager to refresh only when the value
         * changes, so repeated identical display updates cause no refresh; any exception is
         * printed and dropped.
         */
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            try {
                int overrideNetType = telephonyDisplayInfo.getOverrideNetworkType();
                if (overrideNetType != sOverrideNetType) {
                    sOverrideNetType = overrideNetType;
                    AtomManager.getInstance().refreshNetworkState();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
