/*
 * Checks the float-window permission flow through the app's own engine and MainActivity. With
 * overlays denied, a check returns false and a request returns true while starting the system
 * overlay-settings screen for this package. Once overlays are allowed, pausing and resuming the
 * activity must push true onto the event channel.
 */
package com.talrivan.videocall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The float-window permission, asked from MainActivity through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class TalriVanVideoCallJobTest {
    /**
     * The method and event channel names; the plugin test reuses METHOD.
     */
    static final String METHOD = "com.talrivan.cupid/method_talrivan_videocall_permissions";
    static final String EVENT = "com.talrivan.cupid/event_talrivan_videocall_permissions";

    @Test
    public void requestOpensTheOverlaySettingsAndTheGrantArrivesOnResume() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        // The event channel gets a listener before the request, so the grant sent on resume is
        // captured for awaitSent.
        dart.listen(EVENT, null);
        assertEquals(false, DartCalls.call(dart, METHOD, "checkFloatPermission", null));
        assertEquals(true, DartCalls.call(dart, METHOD, "requestFloatPermission", null));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen must be opened for this app's package, given as a package: URI.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause and resume pair stands in for returning from the settings screen, and the
        // grant must be reported on resume.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        assertEquals(true, DartCalls.awaitSent(dart, EVENT, 1).get(0).payload);
    }
}
