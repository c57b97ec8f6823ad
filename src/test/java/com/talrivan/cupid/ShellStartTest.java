/*
 * Follows a cold start from a deep-link intent. Consent blocks any next activity, and confirming
 * records consent, finishes the launcher and forwards the intent's data and extras to
 * MainActivity. The shared engine exists only after consent and has the four plug-ins.
 * MainActivity on that engine receives activity-aware channel calls, drops its launch background,
 * clears fullscreen and ends the first-startup state.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrivan.cupid.flutter.RlFlutterEngineManager;
import com.talrivan.cupid.shuzilm.ShuzilmPlugin;
import com.talrivan.cupid.utils.RlPrivacyUtils;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.RlDevicePlugin;
import io.flutter.plugins.RlHostLifeCyclePlugin;
import io.flutter.plugins.RlUserInfoPlugin;

/** The start: consent on the launcher, then MainActivity on the engine the app set up. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

    @Test
    public void aFirstStartAsksForConsentAndConfirmingStartsMainOnTheAppsEngine() {
        // The engine is created only after consent, so it must be null before.
        assertNull("no engine before consent", RlFlutterEngineManager.getInstance().getFlutterEngine());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.xunyi.rolin/push_message/x")).putExtra("isInkePush", true);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // While the dialog is up, nothing has been started.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        consent.findViewById(R.id.btn_confirm).performClick();
        assertTrue(RlPrivacyUtils.isAgreed());
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher passes both the link's data and its isInkePush extra on to MainActivity.
        assertEquals(link.getData(), next.getData());
        assertTrue(next.getBooleanExtra("isInkePush", false));

        FlutterEngine engine = RlFlutterEngineManager.getInstance().getFlutterEngine();
        assertNotNull(engine);
        // Each of the four plug-ins must be registered on the engine.
        for (Class<?> plugin : new Class<?>[]{RlHostLifeCyclePlugin.class, RlDevicePlugin.class, RlUserInfoPlugin.class, ShuzilmPlugin.class}) {
            assertTrue(plugin.getSimpleName(), engine.getPlugins().has(plugin.asSubclass(io.flutter.embedding.engine.plugins.FlutterPlugin.class)));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The activity-aware plug-ins act on MainActivity.
        DartCalls.call(engine.getDartExecutor(), "com.talrivan.cupid/common", "callPhone", java.util.Collections.singletonMap("phoneNumber", "10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(main).getNextStartedActivity().getData());
        // After the first frame the launch background goes and the status bar comes back.
        assertNull(main.getWindow().getDecorView().getBackground());
        assertEquals(0, main.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Reaching MainActivity ends the first-startup state.
        assertFalse(RlPrivacyUtils.isFirstStartup());
    }
}
