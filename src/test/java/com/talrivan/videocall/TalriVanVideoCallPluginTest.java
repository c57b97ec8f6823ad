package com.talrivan.videocall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.provider.Settings;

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

@RunWith(RobolectricTestRunner.class)
public class TalriVanVideoCallPluginTest {
    private static final String METHOD = "com.talrivan.cupid/method_talrivan_videocall_permissions";
    private static final String EVENT = "com.talrivan.cupid/event_talrivan_videocall_permissions";
    private FlutterEngine engine;
    private DartExecutor dart;
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new TalriVanVideoCallPlugin());
        dart = engine.getDartExecutor();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    private void attach() {
        engine.getActivityControlSurface().attachToActivity(host.get(), host.get().getLifecycle());
    }

    @Test
    public void requestOpensTheOverlaySettingsAndTheGrantArrivesOnResume() {
        ShadowSettings.setCanDrawOverlays(false);
        attach();
        dart.listen(EVENT, null);
        assertEquals(false, DartCalls.call(dart, METHOD, "checkFloatPermission", null));
        assertEquals(true, DartCalls.call(dart, METHOD, "requestFloatPermission", null));
        Intent settings = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + host.get().getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        host.pause().resume();
        assertEquals(true, DartCalls.awaitSent(dart, EVENT, 1).get(0).payload);
    }

    @Test
    public void withoutAnActivityThePermissionIsNotReportedGranted() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(false, DartCalls.call(dart, METHOD, "checkFloatPermission", null));
    }

    @Test
    public void aMeizuRomIsAskedThroughItsOwnSecurityScreen() {
        ShadowBuild.setManufacturer("Meizu");
        ShadowSettings.setCanDrawOverlays(true);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(24, Binder.getCallingUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        attach();
        assertEquals(false, DartCalls.call(dart, METHOD, "checkFloatPermission", null));
        DartCalls.call(dart, METHOD, "requestFloatPermission", null);
        Intent settings = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", settings.getAction());
        assertEquals(context.getPackageName(), settings.getStringExtra("packageName"));
    }
}
