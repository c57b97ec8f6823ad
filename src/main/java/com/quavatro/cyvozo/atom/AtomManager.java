/*
 * Keeps one process-wide AtomModel of common request parameters. initAtom fills the fields the
 * device gives (model, OS level, locale, Android ID, manifest meta-data, network type) and keeps a
 * context, which refreshNetworkState later reuses to update only the network type. App values
 * reach the same model through a Builder whose build writes just the fields that were set.
 * getAtomModel returns the live object, so readers see later updates.
 */
package com.quavatro.cyvozo.atom;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.quavatro.cyvozo.atom.utils.AtomNetworkUtils;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Locale;

/**
 * Holds the one AtomModel, the common parameters that requests and tracking send. initAtom fills
 * what the device tells; the app sets the rest through getAtomBuilder()...build().
 */
public class AtomManager {

    private static final String TAG = "AtomManager";

    private static final AtomManager sInstance = new AtomManager();

    /**
     * Every Builder and every getAtomModel caller works on this one object.
     */
    private final AtomModel atomModel = new AtomModel();
    /**
     * Volatile because initAtom writes it under the lock while refreshNetworkState reads it
     * without one, possibly on another thread.
     */
    private volatile Context mContext;

    public static AtomManager getInstance() {
        return sInstance;
    }

    private AtomManager() {
    }

    public AtomModel getAtomModel() {
        return atomModel;
    }

    public synchronized void initAtom(Context context) {
        Context app = context.getApplicationContext();
        // Prefers the application context so the singleton does not keep an activity; falls back
        // to the given context when getApplicationContext returns null.
        mContext = app != null ? app : context;
        // Spaces are stripped, as the tracker's atom does: "Foo" and "Bar 1" give "FooBar1".
        atomModel.ua = (Build.MANUFACTURER + Build.MODEL).replace(" ", "");
        atomModel.dev_name = Build.MODEL;
        // For example, SDK level 30 gives "android_30".
        atomModel.osversion = "android_" + Build.VERSION.SDK_INT;
        atomModel.lca_lang = Locale.getDefault().getLanguage();
        atomModel.lca_coun = Locale.getDefault().getCountry();
        String aid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string.
        atomModel.aid = aid == null ? "" : aid;
        atomModel.ik_appid = metaData(mContext, "ik_appid");
        atomModel.ik_token = metaData(mContext, "ik_token");
        refreshNetworkState();
    }

    /**
     * Updates conn with the current network type; does nothing before initAtom.
     */
    public void refreshNetworkState() {
        // Copied to a local so the null check and the use see the same value.
        Context context = mContext;
        if (context != null) {
            atomModel.conn = AtomNetworkUtils.getNetworkType(context);
        }
    }

    /**
     * Each call gives a fresh Builder with nothing set, so values from an earlier builder are not
     * written again.
     */
    public Builder getAtomBuilder() {
        return new Builder(atomModel);
    }

    /**
     * Reads one manifest meta-data value as trimmed text, so an integer 123 becomes "123"; a
     * missing bundle or key gives an empty string, and so does any failure, which is also logged.
     */
    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value).trim();
        } catch (Exception e) {
            IKLog.e(TAG, "meta-data " + key + ": " + e);
            return "";
        }
    }

    /**
     * Collects values and writes the ones that were set into the model on build().
     */
    public static class Builder {
        private final AtomModel model;
        /**
         * A null field means not set, and build then leaves that model field unchanged.
         */
        private String lc;
        private String cc;
        private String cv;
        private String proto;
        private String devi;
        private String[] uidSid;

        Builder(AtomModel model) {
            this.model = model;
        }

        public Builder setLc(String lc) {
            this.lc = lc;
            return this;
        }

        public Builder setCc(String cc) {
            this.cc = cc;
            return this;
        }

        public Builder setCv(String cv) {
            this.cv = cv;
            return this;
        }

        public Builder setProto(String proto) {
            this.proto = proto;
            return this;
        }

        public Builder setDevi(String devi) {
            this.devi = devi;
            return this;
        }

        public Builder setUidSid(String uid, String sid) {
            this.uidSid = new String[]{uid, sid};
            return this;
        }

        /**
         * Because unset fields are skipped, build cannot put a field back to null; setting one
         * value leaves all the others as they were.
         */
        public void build() {
            if (lc != null) {
                model.lc = lc;
            }
            if (cc != null) {
                model.cc = cc;
            }
            if (cv != null) {
                model.cv = cv;
            }
            if (proto != null) {
                model.proto = proto;
            }
            if (devi != null) {
                model.devi = devi;
            }
            if (uidSid != null) {
                // The pair is replaced whole, so a reader always sees a uid with its own sid.
                model.uid_sid = uidSid;
            }
        }
    }
}
