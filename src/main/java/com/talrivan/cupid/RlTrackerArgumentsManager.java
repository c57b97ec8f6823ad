/*
 * Holds the values attached to tracking logs as a single lazily created instance. The channel and
 * the encrypted device id are computed on first request and cached in fields. The version string
 * is rebuilt on every call, and the user id comes from RlUserInfoPlugin. smid and oaid start empty
 * and are filled only through package-private setters.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.leon.channel.helper.ChannelReaderUtil;
import com.talrivan.network.talrivan_network.EncryptUtils;

import io.flutter.plugins.RlUserInfoPlugin;

/**
 * 日志埋点数据管理类
 */
public class RlTrackerArgumentsManager {

    public static final String MAIDIAN_LOG_UPLOAD = "https://maidian.example/log/upload";
    public static final String TEST_MAIDIAN_LOG_UPLOAD = "https://test-maidian.example/log/upload";

    /**
     * 朔黑手机id
     */
    private String smid = "";
    /**
     * OAID
     */
    private String oaid = "";
    /**
     * 渠道
     */
    private String channel = "";
    /**
     * 加密机器码
     */
    private String devi = null;

    public static RlTrackerArgumentsManager getInstance() {
        return TrackerArgumentsManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation runs only once.
     */
    private static final class TrackerArgumentsManagerHolder {
        private static final RlTrackerArgumentsManager INSTANCE  = new RlTrackerArgumentsManager();
    }

    private RlTrackerArgumentsManager() {

    }

    /**
     * app渠道unique
     *
     * @return 渠道
     */
    public String getChannel(Context context) {
        // The reader is consulted only while channel is empty.
        if (TextUtils.isEmpty(channel)) {
            channel = ChannelReaderUtil.getChannel(context);
        }
        // If the reader also gives nothing, the fixed fallback is cached, so later calls never
        // query the reader again.
        if (TextUtils.isEmpty(channel)) {
            channel =  "TG000107661";
        }

        // Logs the resolved channel on every call.
        Log.e("ShuziLmPlugin", "channel=" + channel);

        return channel;
    }

    /**
     * app版本号unique
     * @param context
     * @return
     */
    public String getCv(Context context){
        // For example, versionName "2.3.1" gives "ROLIN2.3.1_Android"; if the package lookup
        // fails, the result is "ROLIN1.0.0_Android".
        String cv = "ROLIN";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            cv += info.versionName+"_Android";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            cv += "1.0.0_Android";
        }
        return cv;
    }

    /**
     * 用户Id
     * @param context
     * @return
     */
    public String getUid(Context context){
        return RlUserInfoPlugin.getUid(context);
    }


    /**
     * devi (机器号(加密后))
     * @param context
     * @return
     */
    public String getDevi(Context context) {
        // null means not computed yet. Setting "" before the lookup means a missing ANDROID_ID
        // gives a cached "" and is not retried.
        if (devi == null) {
            devi = "";
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                devi = EncryptUtils.encrypt(id);
            }
        }
        return devi;
    }

    /**
     * 朔黑手机id
     */
    public String getSmid() {
        return smid;
    }

    /**
     * OAID
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * These setters are package-private, so only classes in this package can fill them; until then
     * the getters return "".
     */
    void setSmid(String smid) {
        this.smid = smid;
    }

    void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
