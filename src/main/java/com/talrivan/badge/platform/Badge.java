package com.talrivan.badge.platform;

import android.content.Context;

import java.util.List;

/**
 * Sets the app icon's badge count on one vendor's launchers.
 */
interface Badge {
    boolean updateBadgeCount(Context context, int badgeCount);

    /** Package names of the home apps this badge works on. */
    List<String> getSupportLaunchers();
}
