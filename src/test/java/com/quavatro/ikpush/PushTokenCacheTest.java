/*
 * Exercises the OPPO channel's token lookup through RongCloud's cached token string. The package
 * com.heytap.mcs is installed before start-up. Between binds the cache is set to a bare type, then
 * another vendor's token, then a real OPPO token, and then cleared. Only the OPPO value is
 * reported, and it is still used after the cache is cleared. A Huawei token that arrives after
 * login is added for the bound user. Finally, reReportRongCloudToken must write the kept OPPO
 * token back into the cache.
 */
package com.quavatro.ikpush;

import static com.talrivan.cupid.ShellApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.talrivan.servers.PushRegisterServer;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.rong.push.common.PushCacheHelper;

/**
 * Token caching: the OPPO channel falls back to RongCloud's cached "type|token" and keeps what it
 * found; a Huawei token that comes after login is reported at once; Dart can have the cached
 * tokens handed to RongCloud again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenCacheTest {
    private static final String CHANNEL = "com.talrivan.cupid/talrivan_push";

    @Test
    public void oppoUsesAnOppoTokenFromTheRongCloudCacheAndKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo heytap = new PackageInfo();
        heytap.packageName = "com.heytap.mcs";
        // The HeyTap package must be known to the package manager before startApp, since start-up
        // runs before the first bind.
        shadowOf(app.getPackageManager()).installPackage(heytap);
        PushRegisterServer server = PushAppTesting.server();
        DartExecutor dart = PushAppTesting.startApp();

        // Neither OPPO with no token nor a VIVO token gives an OPPO token, so binding users 11 and
        // 12 sends nothing.
        PushCacheHelper.getInstance().cacheTokenInfo(app, "OPPO");
        DartCalls.call(dart, CHANNEL, "bindUserId", args("userId", 11));
        PushCacheHelper.getInstance().cacheTokenInfo(app, "VIVO|vivo-1");
        DartCalls.call(dart, CHANNEL, "bindUserId", args("userId", 12));
        DartCalls.call(dart, CHANNEL, "unBindUserId", args("userId", 12));
        // The first request is the logout for user 12, recognised by its lack of meta; next(1)
        // returning null shows that nothing followed it.
        assertFalse("a logout is all that was sent", server.next(10).body.has("meta"));
        assertNull(server.next(1));

        // Once OPPO|oppo-1 is cached, user 13 is registered with it. The cache is cleared before
        // user 14 is bound, yet oppo-1 is still reported, because the channel kept the token it
        // found.
        PushCacheHelper.getInstance().cacheTokenInfo(app, "OPPO|oppo-1");
        DartCalls.call(dart, CHANNEL, "bindUserId", args("userId", 13));
        PushCacheHelper.getInstance().clearPushConfigInfo(app);
        DartCalls.call(dart, CHANNEL, "bindUserId", args("userId", 14));
        PushAppTesting.huaweiDelivers("token", "hw-2");
        // Three requests are drained before the maps are compared: the register for 13, the
        // register for 14, and the report of the late Huawei token for 14.
        for (int i = 0; i < 3; i++) {
            server.next(10);
        }
        // In the server's maps the OPPO token is filed under key 9 and the Huawei token under key
        // 8.
        assertEquals(Map.of(9, "oppo-1"), server.tokens("user:13"));
        Map<Integer, String> expected = new HashMap<>(Map.of(9, "oppo-1", 8, "hw-2"));
        assertEquals(expected, server.tokens("user:14"));

        // MainActivity is set up before the call on the push channel. The cache is then
        // overwritten with a VIVO value, so the assertion can only pass if the re-report writes
        // the kept OPPO token.
        Robolectric.buildActivity(MainActivity.class).setup();
        PushCacheHelper.getInstance().cacheTokenInfo(app, "VIVO|vivo-1");
        assertNull(DartCalls.call(dart, "com.talrivan.cupid/push", "reReportRongCloudToken", null));
        assertEquals("the cached tokens are handed to RongCloud again", "OPPO|oppo-1",
                PushCacheHelper.getInstance().getCachedTokenInfo(app));
        server.stop();
    }
}
