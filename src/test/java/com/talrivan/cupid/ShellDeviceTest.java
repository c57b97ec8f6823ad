/*
 * Starts the app and calls the device channel as Dart would. Screen size must match the display's
 * real size. The capture guard sets and clears FLAG_SECURE on MainActivity's window.
 * Developer-settings detection follows Settings.Global, and the jump opens the developer settings
 * screen. The accessibility list keeps only services that either filter on no package or name this
 * app's package. Entries are returned as JSON in install order.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.talrivan.cupid.testing.DartCalls;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Device facts and guards, as Dart asks for them on the engine the app set up. */
@RunWith(RobolectricTestRunner.class)
public class ShellDeviceTest {
    /**
     * This channel name uses a different prefix from the app's other channels.
     */
    private static final String DEVICE = "plugins.yitaorelian.com/device";

    @Test
    public void deviceFactsAndScreenGuards() throws Exception {
        Activity main = ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        Point size = new Point();
        // The real size includes system bars, which is what the channel must report.
        main.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, DartCalls.call(dart, DEVICE, "getScreenWidth", null));
        assertEquals(size.y, DartCalls.call(dart, DEVICE, "getScreenHeight", null));

        assertEquals(true, DartCalls.call(dart, DEVICE, "guardCaptureScreen", null));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(true, DartCalls.call(dart, DEVICE, "unGuardCaptureScreen", null));
        // Masking with FLAG_SECURE gives 0 once the guard is removed.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        assertEquals(false, DartCalls.call(dart, DEVICE, "checkDevelopment", null));
        Settings.Global.putInt(main.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // Only the DEVELOPMENT_SETTINGS_ENABLED change turns the answer true; ADB stays false
        // because it is never set.
        assertEquals(true, DartCalls.call(dart, DEVICE, "checkDevelopment", null));
        assertEquals(false, DartCalls.call(dart, DEVICE, "checkAdb", null));
        assertEquals(true, DartCalls.call(dart, DEVICE, "jumpToDevelopmentPage", null));
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Services that may watch this app: unfiltered ones and those naming this package.
        AccessibilityServiceInfo all = service("com.reader/.Speak", null);
        AccessibilityServiceInfo other = service("com.other/.Watch", new String[]{"com.other"});
        AccessibilityServiceInfo ours = service("com.clicker/.Auto", new String[]{"com.other", main.getPackageName()});
        shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setInstalledAccessibilityServiceList(Arrays.asList(all, other, ours));
        JSONArray list = new JSONArray((String) DartCalls.call(dart, DEVICE, "getInstalledAccessibilityServiceList", null));
        // Of three services, the one whose packageNames lists only com.other is dropped. This
        // leaves 2: the unfiltered one (null packageNames) and the one that names this package.
        assertEquals(2, list.length());
        assertEquals("com.reader/.Speak", list.getJSONObject(0).getString("service_id"));
        assertEquals("com.clicker/.Auto", list.getJSONObject(1).getString("service_id"));
        // The service's package is not installed, so no label resolves and app_name is empty.
        assertEquals("", list.getJSONObject(1).getString("app_name"));
    }

    /**
     * Builds service info for a flattened component id and a package filter. A null filter means
     * the service watches every app.
     */
    private static AccessibilityServiceInfo service(String id, String[] packages) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The component has no public setter, so it is set by reflection.
        ReflectionHelpers.setField(info, "mComponentName", ComponentName.unflattenFromString(id));
        info.packageNames = packages;
        return info;
    }
}
