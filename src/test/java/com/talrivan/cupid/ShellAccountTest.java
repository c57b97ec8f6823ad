/*
 * Starts the app through ShellApp and drives the account channel as Dart would. setUid must reach
 * both the tracker arguments manager and Flutter's shared preferences, and the test-environment
 * flag is expected to read true until isTestEnv sets it false.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.RlUserInfoPlugin;

/** The account channel keeps the uid and the test flag where the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class ShellAccountTest {

    @Test
    public void theUidAndTestFlagAreKeptWhereTheAppReadsThem() {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        Application app = RuntimeEnvironment.getApplication();
        String account = "com.talrivan.cupid/account";
        DartCalls.call(dart, account, "setUid", ShellApp.args("uid", "1001"));
        assertEquals("1001", RlTrackerArgumentsManager.getInstance().getUid(app));
        // FlutterSharedPreferences is the store the Dart side reads, so the uid must also sit
        // there under network_uid.
        assertEquals("1001", app.getSharedPreferences("FlutterSharedPreferences", 0).getString("network_uid", null));
        // Nothing has cleared the flag yet, so it still reads true here.
        assertTrue(RlUserInfoPlugin.getIsTestEnv(app));
        DartCalls.call(dart, account, "isTestEnv", ShellApp.args("isTestEnv", false));
        assertFalse(RlUserInfoPlugin.getIsTestEnv(app));
        // Two non-Latin characters must answer true.
        assertEquals(true, DartCalls.call(dart, account, "checkIsChineseCharacter", ShellApp.args("content", "你好")));
    }
}
