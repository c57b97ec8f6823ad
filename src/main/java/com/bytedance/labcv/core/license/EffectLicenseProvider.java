package com.bytedance.labcv.core.license;

/**
 * Where the effect SDK's licence file is.
 */
public interface EffectLicenseProvider {
    String getLicensePath();
}
