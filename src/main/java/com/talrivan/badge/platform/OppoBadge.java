/*
 * Sets the app icon badge by calling a content provider method with the count, for the single
 * launcher package it lists. The call is made only when a launcher activity class name is found
 * for this app; a missing name or any exception yields false.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Collections;
import java.util.List;

class OppoBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int badgeCount) {
        return changeBadgeNumber(context, badgeCount);
    }

    private boolean changeBadgeNumber(Context context, int badgeCount) {
        try {
            String className = ComponentNameUtil.getLauncherClassName(context);
            if (!TextUtils.isEmpty(className)) {
                Bundle extra = new Bundle();
                // Counts above 99 are capped, so 150 is sent as 99. Values at or below 99,
                // including negatives, pass through unchanged.
                extra.putInt("app_badge_count", Math.min(badgeCount, 99));
                Uri contentUri = Uri.parse("content://com.android.badge/badge");
                context.getContentResolver().call(contentUri, "setAppBadgeCount", null, extra);
                // True means the call returned without throwing; the provider's reply is not
                // inspected.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList("com.oppo.launcher");
    }
}
