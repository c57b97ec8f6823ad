package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;

import com.talrivan.badge.TalriVanBadgePluginTest.LauncherProvider;
import com.talrivan.cupid.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening the app clears its icon badge on a Huawei launcher. */
@RunWith(RobolectricTestRunner.class)
public class PushBadgeTest {

    @Test
    public void theLauncherScreenSetsTheBadgeOfItsOwnIconToZero() {
        LauncherProvider badges = Robolectric.setupContentProvider(LauncherProvider.class, "com.huawei.android.launcher.settings");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertEquals("change_badge", badges.method);
        assertEquals(launcher.getPackageName(), badges.extras.getString("package"));
        assertEquals(LauncherActivity.class.getName(), badges.extras.getString("class"));
        assertEquals(0, badges.extras.getInt("badgenumber", -1));
    }
}
