/*
 * Process-wide wrapper around the cn.shuzilm.core Main SDK that caches two ids and broadcasts them
 * through java.util.Observable. init configures the SDK once, and fetchSmid and fetchOaid start
 * lookups. The lookups' Listener callbacks store the result in mSmid or mOaid and notify observers
 * with Pair("smid" or "oaid", value). getSmid and getOaid return the cached value, which stays ""
 * until a callback delivers a non-empty one. The fetch methods do not check isInit.
 */
package com.talrivan.cupid.shuzilm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.quavatro.cyvozo.logger.IKLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;

class ShuzilmAgent extends Observable {

    private static final String TAG = "ShuzilmAgent";

    /**
     * Set only after Main.init and both setConfig calls return, so if one of them throws, the next
     * init call runs the setup again.
     */
    private boolean isInit = false;


    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches SingleHolder, once
     * per class loader.
     */
    private static class SingleHolder {
        private static final ShuzilmAgent sShuzilmAgent = new ShuzilmAgent();
    }

    private ShuzilmAgent() {
    }

    public static ShuzilmAgent getInstance() {
        return SingleHolder.sShuzilmAgent;
    }

    void init(Context context) {
        IKLog.i(TAG, "init: ");
        if (isInit) {
            IKLog.i(TAG, "init: already init");
            return;
        }

        // 数美SDK初始化所需的密钥
        String diskey = "YOUR_SHUZILM_DISKEY";
        Main.init(context, diskey);

        Main.setConfig("pkglist", "1");
        Main.setConfig("cdlmt", "1");

        isInit = true;
    }

    void fetchSmid(Context context, String channel) {
        IKLog.i(TAG, String.format("fetchSmid: channel = %s", channel));
        Main.getQueryID(context, channel, "", 1, smid_callback);
    }

    void fetchOaid(Context context) {
        // Devices with an EMUI version property try the HMS id first and fall back to
        // getOpenAnmsID when it comes back empty or as the zero UUID. Other devices go straight to
        // getOpenAnmsID.
        if (isHonorOldDevice()) {
            IKLog.i(TAG, "fetchOaid isHonorOldDevice");
            Main.getHMSOpenAnmsID(context, new Listener() {
                @Override
                public void handler(String s) {
                    IKLog.i(TAG, "isHonorOldDevice handler: s = " + s);
                    if (TextUtils.isEmpty(s) || "00000000-0000-0000-0000-000000000000".equals(s)) {
                        IKLog.i(TAG, "❌❌wu fetchOaid isHonorOldDevice ");
                        Main.getOpenAnmsID(context, oaid_callback);
                    } else {
                        // s is known to be non-empty here, so it needs no normalization before
                        // being cached and published.
                        mOaid = s;
                        setChanged();
                        notifyObservers(Pair.create("oaid", mOaid));
                    }

                }
            });
        } else {
            IKLog.i(TAG, "fetchOaid not HonorOldDevice");
            Main.getOpenAnmsID(context, oaid_callback);
        }
    }

    private String mSmid = "";
    private String mOaid = "";

    private final Listener smid_callback = new Listener() {

        @Override
        public void handler(String s) {
            IKLog.i(TAG, "handler: s =  " + s);
            // TextUtils.isEmpty treats null as empty, so the cached id is never null.
            mSmid = TextUtils.isEmpty(s) ? "" : s;
            // Observable ignores notifyObservers unless setChanged was called first.
            setChanged();
            notifyObservers(Pair.create("smid", mSmid));
        }
    };

    private final Listener oaid_callback = new Listener() {

        @Override
        public void handler(String s) {
            IKLog.i(TAG, "handler: o =  " + s);
            mOaid = TextUtils.isEmpty(s) ? "" : s;
            setChanged();
            notifyObservers(Pair.create("oaid", mOaid));
        }
    };

    public String getSmid() {
        return mSmid;
    }

    public String getOaid() {
        return mOaid;
    }

    /**
     * 荣耀设备且没有EMUI版本属性
     *
     * @return true 新设备
     */
    public static boolean isHonorNewDevice() {
        return isHonorDevice() && !isHonorOldDevice();
    }

    private static boolean isHonorDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR");
    }

    /**
     * Any device reporting a non-empty ro.build.version.emui counts, whatever its manufacturer.
     */
    public static boolean isHonorOldDevice() {
        return !TextUtils.isEmpty(getBuildVersion("ro.build.version.emui"));
    }

    /**
     * 通过反射读取系统属性
     *
     * @return 属性值，失败时为空字符串
     */
    public static String getBuildVersion(String name) {
        // Stays "" if any reflection step throws. Each catch only logs, so the method returns
        // instead of propagating the Exception.
        String s = "";
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method m = cl.getDeclaredMethod("get", new Class[]{String.class});
            // SystemProperties.get is static, so the receiver argument is ignored.
            Object result = m.invoke(cl, new Object[]{name});
            s = (String) result;
        } catch (ClassNotFoundException e) {
            IKLog.e("HONOR", "getBuildVersion ClassNotFoundException" + e.getMessage());
        } catch (NoSuchMethodException e) {
            IKLog.e("HONOR", "getBuildVersion NoSuchMethodException" + e.getMessage());
        } catch (IllegalAccessException e) {
            IKLog.e("HONOR", "getBuildVersion IllegalAccessException" + e.getMessage());
        } catch (InvocationTargetException e) {
            IKLog.e("HONOR", "getBuildVersion InvocationTargetException" + e.getMessage());
        } catch (Exception e) {
            IKLog.e("HONOR", "getBuildVersion Exception" + e.getMessage());
        }
        IKLog.i("HONOR", "getBuildVersion: " + s);
        return s;
    }

}
