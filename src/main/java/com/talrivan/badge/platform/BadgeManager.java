/*
 * Picks a badge implementation for whichever home app handles the launcher intent, then routes
 * badge count updates to it. initBadger must run first; until it finds a match, updateBadgeCount
 * returns false. Candidates are tried in the order the constructor registers them, and the first
 * one whose launcher list contains a home package wins.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class BadgeManager {

    private static final String TAG = "BadgeManager";

    /**
     * Registered Badge classes, tried in insertion order. Each needs a no-arg constructor because
     * initBadger builds them reflectively.
     */
    private final List<Class<? extends Badge>> mBadges = new LinkedList<>();

    /**
     * Badge chosen by initBadger; stays null when no home package matched.
     */
    private Badge mShortcutBadge;

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialisation makes that happen once.
     */
    private static class SingleHolder {
        static final BadgeManager sBadgeManager = new BadgeManager();
    }

    public static BadgeManager getInstance() {
        return SingleHolder.sBadgeManager;
    }

    private BadgeManager() {
        mBadges.add(HuaWeiBadge.class);
        mBadges.add(VivoBadge.class);
        mBadges.add(OppoBadge.class);
    }

    public void initBadger(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY restricts the results to activities that accept the default category
        // for the ACTION_MAIN/CATEGORY_HOME intent.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String currentHomePackage = resolveInfo.activityInfo.packageName;
            Log.i(TAG, "initBadger: currentHomePackage = " + currentHomePackage);
            for (Class<? extends Badge> aClass : mBadges) {
                Badge badge = null;
                try {
                    badge = aClass.newInstance();
                } catch (Exception ignored) {
                }
                // A class that cannot be instantiated is skipped rather than aborting the search.
                if (badge == null) {
                    continue;
                }
                List<String> supportLaunchers = badge.getSupportLaunchers();
                if (supportLaunchers.contains(currentHomePackage)) {
                    this.mShortcutBadge = badge;
                    // Returns on the first match, so later home packages and later classes are
                    // never consulted.
                    return;
                }
            }
        }
    }

    public boolean updateBadgeCount(Context context, int badgeCount) {
        if (mShortcutBadge == null) {
            return false;
        }
        return mShortcutBadge.updateBadgeCount(context, badgeCount);
    }
}
