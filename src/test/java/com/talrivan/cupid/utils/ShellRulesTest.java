/*
 * Tests the rules that the app start and its plug-ins rely on. Four areas are covered: Tracer's
 * nested timing and cold-start origin, the lifecycle calls RlComponentInstaller makes to
 * components, the test-environment switch in CupidConfig, and MainActivity's handling of
 * permission results. Tracer and CupidConfig keep static state. For that reason the first tracer
 * test drains the event list before it records anything, and every tracer read dumps, and so
 * clears, what it returns.
 */
package com.talrivan.cupid.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.MainActivity;
import com.wellara.core.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.plugins.RlUserInfoPlugin;

/** The rules the start and the plug-ins rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void tracerNestsEventsAndMovesTheColdStartOriginBackByTheAppCreateTime() throws Exception {
        // Drains events left behind by earlier start-up work, so that index 0 below is "outer".
        Tracer.dumpTraceEvent();
        // Marks 800 ms as the time the app spent before tracing began; the cold-start origin lies
        // this far before the first event's begin.
        Tracer.TracerStatus.setAppSelfDuration(800);
        Tracer.methodIn("outer");
        // Turning startup on between the two entries makes the inner event's total measured from
        // the origin, not from its own begin.
        Tracer.enableStartup();
        Tracer.methodIn("inner");
        // Sleeping inside "inner" gives it at least 5 ms of its own time.
        Thread.sleep(5);
        Tracer.methodOut();
        Tracer.methodOut();
        List<Map<String, Object>> events = Tracer.dumpTraceEvent();
        // Events are listed in the order they were entered, so the outer one comes first.
        assertEquals(Arrays.asList("outer", "inner"), Arrays.asList(events.get(0).get("label"), events.get(1).get("label")));
        Map<String, Object> inner = events.get(1);
        // For example, if outer began at 1000, the origin is 200, and an inner event ending at
        // 1010 has a total of 810.
        long origin = (long) events.get(0).get("begin") - 800;
        assertEquals((long) inner.get("end") - origin, (long) inner.get("total_duration"));
        assertTrue((long) inner.get("self_duration") >= 5);
        assertTrue("dumped events are cleared", Tracer.dumpTraceEvent().isEmpty());

        // Once startup is off, the origin can be read a single time; the second read gives 0.
        Tracer.disableStartup();
        assertEquals(origin, Tracer.TracerStatus.dumpFirstEventBeginTime());
        assertEquals("read once", 0, Tracer.TracerStatus.dumpFirstEventBeginTime());
    }

    @Test
    public void theLauncherTraceFeedsTheAppCreateTime() {
        // An event with this label sets the app's create time to its total duration.
        Tracer.methodIn("CupidLauncher:onAppCreate");
        Tracer.methodOut();
        List<Map<String, Object>> events = Tracer.dumpTraceEvent();
        // The launcher event is the last one dumped.
        assertEquals(events.get(events.size() - 1).get("total_duration"), Tracer.TracerStatus.getAppSelfDuration());
    }

    /** Records what the installer tells it. */
    public static class Recorder implements Component {
        /**
         * Collects each callback name in the order the installer makes the calls.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void attachBaseContext(Context base) {
            calls.add("attach");
        }

        @Override
        public void beforeAppCreate(Application app) {
            calls.add("before");
        }

        @Override
        public void afterAppCreate(Application app) {
            calls.add("after");
        }

        @Override
        public void onFirstActivityCreate() {
            calls.add("first");
        }

        @Override
        public void onAppForeground() {
            calls.add("fore");
        }

        @Override
        public void onAppBackground() {
            calls.add("back");
        }
    }

    @Test
    public void componentsAreSetUpAndToldOfTheFirstActivityAndOfForegroundAndBackground() {
        Recorder recorder = new Recorder();
        // install alone produces attach, before and after.
        RlComponentInstaller.getInstance().install(RuntimeEnvironment.getApplication(), Arrays.asList(recorder));
        // Only the first activity brings "first" and "fore"; setting up the second adds nothing,
        // because the app is already in front.
        ActivityController<Activity> one = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> two = Robolectric.buildActivity(Activity.class).setup();
        one.pause().stop();
        // The app is in the background only once both activities have stopped, so exactly one
        // "back" is logged.
        two.pause().stop();
        // Restarting either activity brings the app to the foreground again.
        two.start();
        assertEquals(Arrays.asList("attach", "before", "after", "first", "fore", "back", "fore"), recorder.calls);
    }

    @Test
    public void theAppRunsOnProductionWhileTheGlobalSwitchIsOff() {
        // Even with the plug-in's test flag on, init stays on production until globalUseTestEnv is
        // set.
        RlUserInfoPlugin.getIsTestEnv(RuntimeEnvironment.getApplication());
        RlUserInfoPlugin.setIsTestEnv(true);
        CupidConfig.init(RuntimeEnvironment.getApplication());
        assertFalse(CupidConfig.isTestEnv());
        CupidConfig.globalUseTestEnv = true;
        CupidConfig.init(RuntimeEnvironment.getApplication());
        assertTrue(CupidConfig.isTestEnv());
    }

    @Test
    public void mainReportsThePermissionsAsTheyStandWithOneToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only CAMERA is really granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result array is rewritten in place to the state the permissions are actually in. The
        // claimed RECORD_AUDIO grant becomes denied, and the claimed CAMERA denial becomes
        // granted. A single toast covers what is still refused.
        main.onRequestPermissionsResult(1, asked, results);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, results);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
