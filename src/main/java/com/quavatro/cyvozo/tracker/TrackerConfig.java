/*
 * Contract an app implements to configure the tracker: only the upload URL has no default.
 * Identity getters by default read the shared AtomManager model on every call, so an
 * implementation overrides just the values it wants to supply itself. The IMEI and IMSI getters
 * pass their values through EncryptUtils before returning them.
 */
package com.quavatro.cyvozo.tracker;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.utils.EncryptUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public interface TrackerConfig {

    String getUploadUrl();

    default boolean isDebuggable() {
        return false;
    }

    default String getBiz() {
        return "";
    }

    default String getMdPath() {
        return "";
    }

    default long getExceptedSingleFileSize() {
        return TrackerConstants.DEFAULT_SINGLE_FILE_SIZE_LIMIT;
    }

    default int getRetryInterval() {
        return TrackerConstants.DEFAULT_RETRY_INTERVAL;
    }

    default OkHttpClient getOkHttpClient() {
        return null;
    }

    /**
     * The null default means no extra fields. TrackerAtomManager copies a non-null map into every
     * event map while holding that map's lock, so an implementation that changes the map should
     * synchronize on the same object.
     */
    default HashMap<String, String> getExtras() {
        return null;
    }

    default String getIcc() {
        return AtomManager.getInstance().getAtomModel().getIcc();
    }

    default String getMtId() {
        return AtomManager.getInstance().getAtomModel().getMtid();
    }

    default String getMtxId() {
        return AtomManager.getInstance().getAtomModel().getMtxid();
    }

    default String getAid() {
        return AtomManager.getInstance().getAtomModel().getAid();
    }

    default String getUid() {
        return AtomManager.getInstance().getAtomModel().getUid();
    }

    default String getCv() {
        return AtomManager.getInstance().getAtomModel().getCv();
    }

    default String getCC() {
        return AtomManager.getInstance().getAtomModel().getCc();
    }

    default String getLc() {
        return AtomManager.getInstance().getAtomModel().getLc();
    }


    /**
     * Any Throwable from the lookup is logged as a warning and turned into "", so a failing afid
     * lookup cannot break map building.
     */
    default String getAfid() {
        try {
            return AtomManager.getInstance().getAtomModel().getAfid();
        } catch (Throwable throwable) {
            IKLog.w(TrackerConstants.TAG, "can't get afid, please upgrade your atom lib version to at least 1.2.12 by looking up changelog doc.");
            return "";
        }
    }

    /**
     * Reads the model's evid, which TrackerAtomManager stores under the "evid" key.
     */
    default String getDevi() {
        return AtomManager.getInstance().getAtomModel().getEvid();
    }

    default String getSmid() {
        return AtomManager.getInstance().getAtomModel().getSmid();
    }

    default String getOaid() {
        return AtomManager.getInstance().getAtomModel().getOaid();
    }

    default String getNdid() {
        return AtomManager.getInstance().getAtomModel().getNdid();
    }

    default String getLogId() {
        return AtomManager.getInstance().getAtomModel().getLogid();
    }

    default String getMeid() {
        return EncryptUtils.encrypt(AtomManager.getInstance().getAtomModel().getImei());
    }

    default String getMsid() {
        return EncryptUtils.encrypt(AtomManager.getInstance().getAtomModel().getImsi());
    }

    default String getSourceInfo() {
        return AtomManager.getInstance().getAtomModel().getSource_info();
    }
}
