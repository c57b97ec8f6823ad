/*
 * Starts the whole app on a device whose home screen is the Huawei launcher, with a provider
 * recording badge calls under that launcher's authority. Start-up must reset the badge to 0. An
 * updateBadgeCount call over the app's engine must then reach the provider with change_badge, the
 * count, the package and the launcher activity's class.
 */
package com.talrivan.badge;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher badge count, through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class TalriVanBadgeJobTest {

    @Test
    public void aHuaweiLauncherGetsTheCountForTheLauncherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // The home entry and the provider must exist before ShellApp.start, because start-up
        // already sends the clearing call.
        TalriVanBadgePluginTest.homeIs("com.huawei.android.launcher");
        TalriVanBadgePluginTest.LauncherProvider launcher = Robolectric.setupContentProvider(
                TalriVanBadgePluginTest.LauncherProvider.class, "com.huawei.android.launcher.settings");
        ShellApp.start();
        // The -1 default tells an absent count apart from a badge cleared to 0.
        assertEquals("opening the app clears the badge", 0, launcher.extras.getInt("badgenumber", -1));
        assertEquals(true, DartCalls.call(ShellApp.dart(), "com.talrivan.cupid/badge", "updateBadgeCount", Collections.singletonMap("count", 7)));
        assertEquals("change_badge", launcher.method);
        assertEquals(7, launcher.extras.getInt("badgenumber"));
        assertEquals(app.getPackageName(), launcher.extras.getString("package"));
        assertEquals("com.talrivan.cupid.LauncherActivity", launcher.extras.getString("class"));
    }
}
