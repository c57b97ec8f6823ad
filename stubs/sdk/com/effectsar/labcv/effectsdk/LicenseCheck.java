// Part of the effect SDK stand-in (the beauty/effect SDK is not rebuilt). The real SDK checks a
// signed licence bound to the app and an expiry date. The stand-in cannot check that signature, so
// it refuses every licence: a missing file with RESULT_LICENSE_MISSING, any other with
// RESULT_LICENSE_UNCHECKED. No engine of the SDK initialises past this check.
package com.effectsar.labcv.effectsdk;

import java.io.File;

final class LicenseCheck {
    private LicenseCheck() {
    }

    static int check(String licensePath) {
        if (licensePath == null || !new File(licensePath).isFile()) {
            return EffectsSDKEffectConstants.RESULT_LICENSE_MISSING;
        }
        return EffectsSDKEffectConstants.RESULT_LICENSE_UNCHECKED;
    }
}
