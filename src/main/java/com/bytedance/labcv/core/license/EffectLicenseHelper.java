package com.bytedance.labcv.core.license;

import android.content.Context;

import com.talrivan.reshape.videofilter.TalriVanBeauty;

/**
 * The licence file is the one Dart set through setLicensePath; the SDK checks it on init.
 */
public final class EffectLicenseHelper implements EffectLicenseProvider {
    private static volatile EffectLicenseHelper sInstance;

    private EffectLicenseHelper() {
    }

    public static EffectLicenseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EffectLicenseHelper.class) {
                if (sInstance == null) {
                    sInstance = new EffectLicenseHelper();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getLicensePath() {
        return TalriVanBeauty.LICENSE_PATH;
    }
}
