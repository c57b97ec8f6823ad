/*
 * Calls the badge plugin on a fresh engine for each update and checks what each kind of launcher
 * receives. homeIs makes a package resolve as the home activity. LauncherProvider records the last
 * provider call made to it. setUp clears BadgeManager's mShortcutBadge field before each test.
 * Vivo must get a broadcast, OPPO a provider call with the count capped at 99, and an unknown
 * launcher or a call without a count must answer false.
 */
package com.talrivan.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.talrivan.badge.platform.BadgeManager;
import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The badge's rules: each launcher's own channel, and when it answers false. */
@RunWith(RobolectricTestRunner.class)
public class TalriVanBadgePluginTest {
    private static final String CHANNEL = "com.talrivan.cupid/badge";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A launcher's badge provider: keeps the last call. */
    public static class LauncherProvider extends ContentProvider {
        public String method;
        public Bundle extras;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            this.method = method;
            this.extras = extras;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // BadgeManager is a singleton, so its mShortcutBadge field is nulled before each test and
        // again when the launcher is switched mid-test.
        ReflectionHelpers.setField(BadgeManager.getInstance(), "mShortcutBadge", null);
    }

    /**
     * Adds a home activity of the given package for the MAIN/HOME intent. A second call adds a
     * second match, which is why the vivo entry is removed before OPPO is set.
     */
    static void homeIs(String launcherPackage) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = launcherPackage;
        home.activityInfo.name = launcherPackage + ".Home";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, home);
    }

    private Object update(Object arguments) {
        // The false argument stops the engine registering plugins by itself, so the badge plugin
        // added next is the one handling the channel.
        FlutterEngine engine = new FlutterEngine(app, null, false);
        engine.getPlugins().add(new TalriVanBadgePlugin());
        return DartCalls.call(engine.getDartExecutor(), CHANNEL, "updateBadgeCount", arguments);
    }

    @Test
    public void vivoGetsABroadcastAndOppoACountOfAtMost99() {
        homeIs("com.bbk.launcher2");
        assertEquals(true, update(Collections.singletonMap("count", 4)));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is read; for vivo it must carry the action, the count as
        // notificationNum and the launcher activity's class name.
        Intent vivo = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", vivo.getAction());
        assertEquals(4, vivo.getIntExtra("notificationNum", 0));
        assertEquals("com.talrivan.cupid.LauncherActivity", vivo.getStringExtra("className"));

        setUp();
        // The vivo home entry is removed so that only the OPPO launcher resolves for the next
        // update.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.bbk.launcher2");
        homeIs("com.oppo.launcher");
        LauncherProvider launcher = Robolectric.setupContentProvider(LauncherProvider.class, "com.android.badge");
        assertEquals(true, update(Collections.singletonMap("count", 150)));
        // Worked example: a count of 150 reaches the com.android.badge provider as 99 in
        // app_badge_count.
        assertEquals(99, launcher.extras.getInt("app_badge_count"));
    }

    @Test
    public void anUnknownLauncherOrNoCountAnswersFalse() {
        homeIs("com.example.home");
        // An unrecognised home package answers false. After homeIs adds the Huawei launcher, a map
        // without a count key still answers false.
        assertEquals(false, update(Collections.singletonMap("count", 3)));
        homeIs("com.huawei.android.launcher");
        assertEquals(false, update(Collections.emptyMap()));
    }
}
