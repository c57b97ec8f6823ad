/*
 * Reads channel settings from the name of a zip entry inside the installed APK. The first getter
 * call scans the APK file, parses the entry name after the META-INF/channel_ prefix and caches the
 * resulting ChannelInfo, which later calls reuse. If no entry is found, the name cannot be parsed
 * or any field is empty, the default ChannelInfo is cached instead.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.channelconfig.entities.ChannelInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 打包渠道的一些配置获取与转换
 */
public class ChannelVersionFetcher {
    private static final String META_KEY = "META-INF/channel_";
    private Application mApp;
    private ChannelInfo mChannelInfo;

    public ChannelVersionFetcher(Application application) {
        this.mApp = application;
    }

    public String getLicenceId() {
        checkChannelInfoLock();
        return mChannelInfo.getLicenceId();
    }

    public String getChannelCode() {
        checkChannelInfoLock();
        return mChannelInfo.getChannelCode();
    }

    public String getAdTraceCode() {
        checkChannelInfoLock();
        return mChannelInfo.getAdCode();
    }

    private void checkChannelInfoLock() {
        if (mChannelInfo == null) {
            synchronized (this) {
                if (mChannelInfo == null) {
                    mChannelInfo = loadChannelInfo();
                }
            }
        }
    }

    private ChannelInfo loadChannelInfo() {
        ChannelInfo channelInfo = ChannelInfo.sDefaultChannelInfo;
        // A runtime exception while reading falls through to the default assigned above. An
        // invalid result returns the default directly.
        try {
            channelInfo = readChannelInfoFromApk();
            if (!isValid(channelInfo)) {
                return ChannelInfo.sDefaultChannelInfo;
            }
            IKLog.d("从apk中读取到渠道信息 info: %s", channelInfo);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return channelInfo;
    }

    private boolean isValid(ChannelInfo channelInfo) {
        return channelInfo != null
                && !TextUtils.isEmpty(channelInfo.getLicenceId())
                && !TextUtils.isEmpty(channelInfo.getAdCode())
                && !TextUtils.isEmpty(channelInfo.getChannelCode());
    }

    private ChannelInfo readChannelInfoFromApk() {
        String apkPath = mApp.getApplicationInfo().sourceDir;
        IKLog.d("从apk: %s", apkPath);
        String[] rets = readChannelInfoFromApk(apkPath, new String[]{META_KEY});
        return parse(rets[0]);
    }

    /**
     * Example: the entry META-INF/channel_a;b;c gives adCode a, channelCode b and licenceId c.
     * 'a;b;' splits into only two parts, because String.split drops trailing empty strings, so it
     * yields null. 'a;;c' parses but then fails isValid. Parts after the third are ignored.
     */
    private ChannelInfo parse(String channelStr) {
        if (!TextUtils.isEmpty(channelStr)) {
            channelStr = channelStr.substring(META_KEY.length());
        }

        // A missing entry leaves channelStr null, which gives an empty array and a null result.
        String[] infos = channelStr == null ? new String[0] : channelStr.split(";");
        if (infos.length >= 3) {
            String adCode = infos[0];
            String channelCode = infos[1];
            String licenceId = infos[2];

            return new ChannelInfo(licenceId, adCode, channelCode);
        }

        return null;
    }

    /**
     * Returns one slot per key, each holding the first entry name that starts with that key. A
     * slot stays null if nothing matched or the zip could not be opened.
     */
    private String[] readChannelInfoFromApk(String apkPath, String[] keys) {
        String[] rets = new String[keys.length];
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration entries = zipFile.entries();
            int readCount = 0;
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                if (zipEntry == null) {
                    continue;
                }
                String zipEntryName = zipEntry.getName();
                for (int i = 0; i < keys.length; ++i) {
                    String key = keys[i];
                    // The empty-slot check keeps the first match, and break lets one entry fill at
                    // most one slot.
                    if (TextUtils.isEmpty(rets[i]) && zipEntryName.startsWith(key)) {
                        rets[i] = zipEntryName;
                        ++readCount;
                        break;
                    }
                }

                // Scanning stops once every key has a match, and the finally block still closes
                // the file.
                if (readCount == keys.length) {
                    return rets;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeZipFile(zipFile);
        }
        return rets;
    }

    /**
     * Close failures are logged, not thrown, so they never replace the result being returned.
     */
    private void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                IKLog.e(e, "关闭ZipFile发生异常");
            }
        }
    }
}
