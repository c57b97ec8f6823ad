/*
 * Exercises the float-window plugin on a bare FlutterEngine with a Robolectric FragmentActivity,
 * which only becomes the plugin's host when a test calls attach. One test leaves the engine
 * without an activity and expects the check to report false even though overlays are allowed. The
 * other sets a vendor manufacturer and marks an app-op as ignored for this package. It then
 * expects the check to fail and the request to open that vendor's own security screen, with the
 * package name passed as an extra.
 */
package com.talrivan.videocall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import androidx.fragment.app.FragmentActivity;

import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

/** The float-window permission's rules: no activity, a vendor ROM's own route. */
@RunWith(RobolectricTestRunner.class)
public class TalriVanVideoCallPluginTest {
    private static final String METHOD = TalriVanVideoCallJobTest.METHOD;
    private FlutterEngine engine;
    private DartExecutor dart;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new TalriVanVideoCallPlugin());
        dart = engine.getDartExecutor();
        // The activity is built and set up before every test, but the plugin only sees it once
        // attach runs.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    private void attach() {
        // Hands the plugin the activity and its lifecycle; a test that never calls this runs with
        // no activity at all.
        engine.getActivityControlSurface().attachToActivity(host.get(), host.get().getLifecycle());
    }

    @Test
    public void withoutAnActivityThePermissionIsNotReportedGranted() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(false, DartCalls.call(dart, METHOD, "checkFloatPermission", null));
    }

    @Test
    public void aMeizuRomIsAskedThroughItsOwnSecurityScreen() {
        ShadowBuild.setManufacturer("Meizu");
        // Overlays are allowed on the settings side, so a false from the check below must come
        // from the app-op mode set next.
        ShadowSettings.setCanDrawOverlays(true);
        Context context = RuntimeEnvironment.getApplication();
        // The op is set to ignored for the calling uid and this package, and the test expects that
        // to outweigh the overlay setting.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(24, Binder.getCallingUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        attach();
        assertEquals(false, DartCalls.call(dart, METHOD, "checkFloatPermission", null));
        DartCalls.call(dart, METHOD, "requestFloatPermission", null);
        Intent settings = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", settings.getAction());
        // The vendor screen is told which app to show through a packageName extra rather than a
        // data URI.
        assertEquals(context.getPackageName(), settings.getStringExtra("packageName"));
    }
}
