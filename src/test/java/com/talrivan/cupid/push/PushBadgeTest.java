package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talrivan.cupid.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening the app clears its icon badge on a Huawei launcher. */
@RunWith(RobolectricTestRunner.class)
public class PushBadgeTest {

    /** The Huawei launcher's badge provider: keeps the last call. */
    public static class HuaweiLauncherBadges extends ContentProvider {
        static String method;
        static Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            HuaweiLauncherBadges.method = method;
            HuaweiLauncherBadges.extras = extras;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theLauncherScreenSetsTheBadgeOfItsOwnIconToZero() {
        Robolectric.setupContentProvider(HuaweiLauncherBadges.class, "com.huawei.android.launcher.settings");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertEquals("change_badge", HuaweiLauncherBadges.method);
        assertEquals(launcher.getPackageName(), HuaweiLauncherBadges.extras.getString("package"));
        assertEquals(LauncherActivity.class.getName(), HuaweiLauncherBadges.extras.getString("class"));
        assertEquals(0, HuaweiLauncherBadges.extras.getInt("badgenumber", -1));
    }
}
