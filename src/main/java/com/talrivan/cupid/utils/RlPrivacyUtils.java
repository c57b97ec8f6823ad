/*
 * Keeps two persisted boolean flags through PreferenceStore wrappers: whether the privacy terms
 * were agreed, which defaults to false, and whether this is the first startup, which defaults to
 * true.
 */
package com.talrivan.cupid.utils;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

public class RlPrivacyUtils {
    private static final String FIRST_STARTUP = "duiyuan.first_startup";
    private static final String PRIVACY_PREFFER = "duiyuan.privacy";

    private static PreferenceStore.BooleanStore sPrivacyStore = PreferenceStore.ofBoolean(PRIVACY_PREFFER, false);
    private static PreferenceStore.BooleanStore sFirstStartupStore = PreferenceStore.ofBoolean(FIRST_STARTUP, true);

    public static boolean isAgreed() {
        return sPrivacyStore.get();
    }

    public static void setAgreed() {
        sPrivacyStore.set(true);
    }

    public static void clearAgreed() {
        sPrivacyStore.set(false);
    }

    public static boolean isFirstStartup() {
        return sFirstStartupStore.get();
    }

    public static void updateFirstStartup() {
        sFirstStartupStore.set(false);
    }

    public static boolean shouldCheckPrivacyAgreed(Context context) {
        // The context is ignored and the answer is always true.
        return true;
    }
}
