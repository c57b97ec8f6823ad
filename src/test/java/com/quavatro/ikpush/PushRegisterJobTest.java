/*
 * Checks the requests the app sends when Dart binds and then unbinds a user. A Huawei token is
 * delivered before binding, so the register request for user 42 must carry it under key 8, along
 * with device fields. The test also fails if any query parameter name appears twice. Unbinding
 * must send a request without meta, after which the user has no tokens on the server.
 */
package com.quavatro.ikpush;

import static com.talrivan.cupid.ShellApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.google.gson.JsonObject;
import com.talrivan.servers.PushRegisterServer;
import com.talrivan.cupid.RlTrackerArgumentsManager;
import com.talrivan.cupid.testing.DartCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Jobs 1 and 2: Dart binds a user, the app reports its push token to the server, and unbinds. */
@RunWith(RobolectricTestRunner.class)
public class PushRegisterJobTest {
    private static final String CHANNEL = "com.talrivan.cupid/talrivan_push";

    @Test
    public void bindUserIdReportsTheTokenAndUnBindUserIdDropsIt() throws Exception {
        PushRegisterServer server = PushAppTesting.server();
        DartExecutor dart = PushAppTesting.startApp();
        // The token is delivered before any user is bound; the register request sent by bindUserId
        // is then expected to carry it.
        PushAppTesting.huaweiDelivers("token", "hw-token-1");

        assertEquals("Android " + Build.VERSION.RELEASE, DartCalls.call(dart, CHANNEL, "getPlatformVersion", null));
        // bindUserId answers 0 straight away; the register request reaches the server afterwards,
        // which is why server.next waits for it.
        assertEquals(0, DartCalls.call(dart, CHANNEL, "bindUserId", args("userId", 42)));
        PushRegisterServer.Received register = server.next(10);
        assertNotNull("no register request", register);
        assertEquals(PushRegisterServer.REGISTER_PATH, register.path);
        JsonObject body = register.body;
        assertEquals("42", body.get("id").getAsString());
        assertEquals(2, body.get("platform").getAsInt());
        assertEquals(20450, body.get("version").getAsInt());
        assertEquals(Build.BRAND, body.get("model").getAsString());
        assertEquals(RlTrackerArgumentsManager.getInstance().getSmid(), body.get("device_id").getAsString());
        // rom is sent as a JSON string nested inside the body, so it is parsed a second time and
        // must hold its own rom key.
        assertTrue(new JSONObject(body.get("rom").getAsString()).has("rom"));
        assertEquals(Collections.singletonMap(8, "hw-token-1"), server.tokens("user:42"));
        Set<String> keys = new HashSet<>();
        // Each query part is cut at its first '=' and the name is added to a set; add returns
        // false for a name already seen, which fails the test with that part.
        for (String part : register.rawQuery.split("&")) {
            assertTrue("atom parameter twice: " + part, keys.add(part.split("=")[0]));
        }
        assertFalse(keys.isEmpty());

        // unBindUserId also answers 0. Its request is told apart from a register by having no meta
        // field, and the server then holds no tokens for user:42.
        assertEquals(0, DartCalls.call(dart, CHANNEL, "unBindUserId", args("userId", 42)));
        PushRegisterServer.Received unregister = server.next(10);
        assertFalse(unregister.body.has("meta"));
        assertTrue(server.tokens("user:42").isEmpty());
        server.stop();
    }
}
