/*
 * Runs a Xiaomi device from long-connection login through token report to message delivery. A
 * local push-registration server and a long-connection server are started, and the connection
 * server's public key is installed. Dart then builds the common plugin against that server,
 * connects as user 7 and binds it. A Xiaomi register command must then be reported to the server
 * and cached for RongCloud. Pass-through messages from Xiaomi, Huawei, Honor and the long
 * connection must reach one registered listener in the order they were sent.
 */
package com.quavatro.ikpush;

import static com.talrivan.cupid.ShellApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.hihonor.push.sdk.HonorMessageService;
import com.talrivan.servers.PushRegisterServer;
import com.talrivan.cupid.testing.DartCalls;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.rsa.InKeRsaManager;
import com.wellara.conn.server.ConnServer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.rong.push.common.PushCacheHelper;

/**
 * Jobs 1 and 3: Dart connects the long connection; vendor tokens and pass-through messages arrive
 * the way each push service (and the long-connection server) sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveJobTest {
    private static final String CHANNEL = "com.talrivan.cupid/talrivan_push";

    @Test
    public void aXiaomiRegIdIsReportedAndMessagesOfEveryChannelReachTheListeners() throws Exception {
        // The manufacturer is set before start-up; the checks below then expect the Xiaomi token
        // under key 3 and cached as XIAOMI|mi-reg-1.
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = RuntimeEnvironment.getApplication();
        PushRegisterServer server = PushAppTesting.server();
        ConnServer conn = new ConnServer();
        // The key generated by ConnServer is registered under its PUBLIC_ID before the app starts,
        // so the client's RSA key belongs to the server it will log in to.
        new InKeRsaManager(app).setPublicKey(new RsaKey(ConnServer.PUBLIC_ID, conn.publicKey()));
        DartExecutor dart = PushAppTesting.startApp();
        // host and testHost both point at the local connection server, so the login goes there
        // whichever environment is selected.
        DartCalls.call(dart, "com.wellara.nvwa/common_plugin", "build", args("appKey", "key-1", "session", 9,
                "cv", "RL2.4.50", "host", conn.httpHost(), "testHost", conn.httpHost(), "isPublicEnv", 2));
        // connectLongConnection answers null at once, but the login happens later.
        assertNull(DartCalls.call(dart, CHANNEL, "connectLongConnection", args("userId", 7)));
        // Each poll moves the shadow clock on by 20 ms so time-based steps in the client can
        // progress; the loop ends when the server has recorded a gid for user 7.
        DartCalls.waitUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return !conn.gidOf(7).isEmpty();
        }, "no login on the long connection");
        // Binding after the login means the token that arrives next is filed for user:7.
        DartCalls.call(dart, CHANNEL, "bindUserId", args("userId", 7));

        MiPushCommandMessage registered = new MiPushCommandMessage();
        registered.setCommand("register");
        registered.setCommandArguments(Collections.singletonList("mi-reg-1"));
        PushAppTesting.broadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("command", registered));
        // next waits for the register request triggered by the broadcast; a null result means no
        // request came within the wait.
        PushRegisterServer.Received request = server.next(10);
        assertNotNull("no register request", request);
        // The token lands in two places: the server's map for user:7 under key 3, and RongCloud's
        // cache as the type|token string XIAOMI|mi-reg-1.
        assertEquals(Collections.singletonMap(3, "mi-reg-1"), server.tokens("user:7"));
        assertEquals("XIAOMI|mi-reg-1", PushCacheHelper.getInstance().getCachedTokenInfo(app));

        List<String> got = Collections.synchronizedList(new ArrayList<>());
        // The listener is registered only after the token exchange, so it records just the four
        // messages below, each as channelType:taskid.
        PushFacade.getInstance().registerPushListener(new PushListener() {
            @Override
            public void onNotification(Context context, int channelType, String link) {
            }

            @Override
            public void onReceive(Context context, int channelType, JSONObject payload) {
                got.add(channelType + ":" + payload.optString("taskid"));
            }
        });
        MiPushMessage passThrough = new MiPushMessage();
        // The expected 3:mi-1 entry shows that a message marked pass-through with 1 reaches
        // onReceive.
        passThrough.setPassThrough(1);
        passThrough.setContent("{\"taskid\":\"mi-1\"}");
        PushAppTesting.broadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("message", passThrough));
        PushAppTesting.huaweiDelivers("data", "{\"taskid\":\"hw-1\"}");
        PushAppTesting.startService(new Intent(HonorMessageService.ACTION).putExtra("data", "{\"taskid\":\"honor-1\"}"));
        // The long-connection push arrives asynchronously, hence the wait for all four entries
        // before their order is checked.
        conn.push(7, new JSONArray().put(new JSONObject().put("taskid", "conn-1")), false);
        DartCalls.waitUntil(() -> got.size() == 4, "the long connection's message did not arrive");
        // The expected list fixes the channel type each route reports, and it fixes that the three
        // vendor routes arrive before the long connection's message.
        assertEquals(Arrays.asList("3:mi-1", "8:hw-1", "17:honor-1", "1:conn-1"), got);
        // closeLongConnection answers null; both servers are stopped only after the connection is
        // closed.
        assertNull(DartCalls.call(dart, CHANNEL, "closeLongConnection", null));
        server.stop();
        conn.shutdown();
    }
}
