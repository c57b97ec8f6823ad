/*
 * Runs the app's component layer from ShellApp.start against a local ConnServer that answers both
 * the HTTP config poll and the long connection, with calls made as Dart would on common_plugin and
 * connsdk_plugin. startApp records how many messages the shared engine had already sent, and sent
 * and awaitToDart look only past that mark. build must run before login, which waits for
 * onLoginResult while moving the clock. Most tests log in, then subscribe, send or push through
 * the server and wait for the reply to Dart, the server's state or the tracker's stored events;
 * stop logs out and shuts the server.
 */
package com.obronix.common;

import static com.talrivan.cupid.ShellApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obronix.common.atom.api.AtomService;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.connsdk.connsdk_plugin.ConnsdkPlugin;
import com.obronix.common.core.common_plugin.CommonPlugin;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.utils.AtomUtil;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.flutter.RlFlutterEngineManager;
import com.talrivan.cupid.testing.DartCalls;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.core.rsa.InKeRsaManager;
import com.wellara.conn.push.PushMsgCenter;
import com.wellara.conn.push.PushMsgObserver;
import com.wellara.conn.server.ConnServer;
import com.wellara.core.framework.IKFramework;
import com.wellara.facade.InKeConnFacade;
import com.wellara.facade.config.IpManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import okhttp3.mockwebserver.RecordedRequest;

/** The component layer's jobs from the app's start, with Dart played on common_plugin and connsdk_plugin. */
@RunWith(RobolectricTestRunner.class)
public class CommonLayerJobsTest {
    /**
     * build, userDidLogin and userDidLogout go out on this channel, and onLoginResult and
     * onConnectSuccess come back on it.
     */
    private static final String COMMON = "com.wellara.nvwa/common_plugin";
    /**
     * Subscriptions and scene and user sends go out here, and their CallBack messages come back on
     * it.
     */
    private static final String CONNSDK = "com.wellara.nvwa/connsdk_plugin";
    /**
     * Sent at login; the server's subscription, link and push lookups are keyed by it.
     */
    private static final long UID = 5151;
    /**
     * A fresh server is made in startApp for each test and shut down in stop.
     */
    private ConnServer server;
    private DartExecutor dart;
    /**
     * Index into dart.sentToDart() where this test's messages begin; sent reads only from here on.
     */
    private int seen;

    @Before
    public void startApp() throws Exception {
        server = new ConnServer();
        // Tracker uploads go to this machine, never to the default collector.
        PreferenceStore.ofString("tracker.upload_url", "").set(server.httpHost() + "/log/upload");
        ShellApp.start();
        dart = ShellApp.dart();
        // The engine stays for the JVM: only what it sends from here on belongs to this test.
        seen = dart.sentToDart().size();
    }

    @After
    public void stop() throws Exception {
        // Logs out before the server goes away, so the next test starts with no user logged in.
        DartCalls.call(dart, COMMON, "userDidLogout", null);
        server.shutdown();
    }

    /** Dart's build with this machine's hosts (the test one chosen), then the first config poll. */
    private RecordedRequest build() throws Exception {
        // build answers null on success. The session 9 reappears as the poll's session query
        // parameter, and host and testHost both point at this server.
        assertNull(DartCalls.call(dart, COMMON, "build", args("appKey", "key-1", "session", 9, "cv", "RL2.4.50",
                "host", server.httpHost() + "/public", "testHost", server.httpHost(), "isPublicEnv", 2)));
        // The server's key, stored where the connection reads it (the app the plug-ins were given).
        new InKeRsaManager(InKeConnFacade.getContext()).setPublicKey(new RsaKey(ConnServer.PUBLIC_ID, server.publicKey()));
        // Runs main-looper work due within a second, then blocks up to ten seconds for the first
        // HTTP request, which is the config poll returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecordedRequest poll = server.awaitHttp(10_000);
        // Waits until the poll's answer is applied, shown by IpManager's first address carrying
        // the server's port.
        DartCalls.waitUntil(() -> IpManager.address() != null && !IpManager.address().isEmpty()
                && IpManager.address().get(0).port == server.port(), "no address from the config");
        return poll;
    }

    private void login() throws Exception {
        build();
        // userDidLogin with the UID and a session starts the connection; build has already
        // supplied the hosts and the key.
        assertNull(DartCalls.call(dart, COMMON, "userDidLogin", args("userID", UID, "session", "user-session")));
        // A link whose handshake went out before the strategy held its channel times out and
        // reconnects after the backoff, which rests on the clock.
        DartCalls.waitUntil(() -> {
            // Each check moves the shadow clock 20 ms so a backoff can expire. The wait ends on
            // any onLoginResult, successful or not; callers check success themselves.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return sent(COMMON).stream().anyMatch(t -> "onLoginResult".equals(t.method));
        }, "no login");
    }

    private List<DartExecutor.ToDart> sent(String channel) {
        List<DartExecutor.ToDart> sent = dart.sentToDart();
        List<DartExecutor.ToDart> on = new java.util.ArrayList<>();
        // Skips the seen messages from before the test and keeps the order in which the rest were
        // sent.
        for (DartExecutor.ToDart t : sent.subList(seen, sent.size())) {
            if (t.channel.equals(channel)) {
                on.add(t);
            }
        }
        return on;
    }

    private Map<?, ?> awaitToDart(String channel, String method) {
        // A one-slot array carries the payload out of the lambda. The earliest match wins, so
        // repeated calls for the same method return the same payload.
        Object[] found = new Object[1];
        DartCalls.waitUntil(() -> {
            for (DartExecutor.ToDart t : sent(channel)) {
                if (method.equals(t.method)) {
                    found[0] = t.payload;
                    return true;
                }
            }
            return false;
        }, "no " + method);
        return (Map<?, ?>) found[0];
    }

    /** The connection's track events the tracker holds. */
    private static String tracked() {
        // Concatenates every stored tracker file, so callers find an event by searching the text
        // for its name.
        TrackerDataPersistenceStrategy persistence = Trackers.getInstance().getTrackerDataPersistenceStrategy();
        StringBuilder lines = new StringBuilder();
        for (File file : persistence.list()) {
            lines.append(persistence.read(file));
        }
        return lines.toString();
    }

    @Test
    public void theComponentsAreInstalledAndTheirServicesFound() {
        // Seven service interfaces must each resolve through IKFramework after start; the simple
        // name labels a failure.
        for (Class<?> service : new Class<?>[]{AtomService.class, ChannelConfigService.class, NvwaCommonService.class,
                NvwaNetworkService.class, NewConnectionService.class, NvwaConnService.class, ServiceInfoService.class}) {
            assertNotNull(service.getSimpleName(), IKFramework.getInstance().getService(service));
        }
    }

    @Test
    public void anEngineThatDetachesLeavesALaterEngineAnswered() {
        // A second engine that registers no plug-ins on its own.
        FlutterEngine first = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        // the app's engine attaches again after it, so it is the later one
        for (FlutterEngine engine : new FlutterEngine[]{first, RlFlutterEngineManager.getInstance().getFlutterEngine()}) {
            // Removing before adding leaves each engine with one fresh instance of each plug-in.
            engine.getPlugins().remove(CommonPlugin.class);
            engine.getPlugins().remove(ConnsdkPlugin.class);
            engine.getPlugins().add(new CommonPlugin());
            engine.getPlugins().add(new ConnsdkPlugin());
        }
        // With the first engine destroyed, both channels on the app's executor still answer:
        // logout with null and unsubscribeGlobalBroadcast with true.
        first.destroy();
        assertNull(DartCalls.call(dart, COMMON, "userDidLogout", null));
        assertEquals(true, DartCalls.call(dart, CONNSDK, "unsubscribeGlobalBroadcast", null));
    }

    @Test
    public void buildPointsTheConfigPollAtTheGivenHost() throws Exception {
        RecordedRequest poll = build();
        // The session given to build as the int 9 arrives as the query text "9".
        assertEquals(ConnServer.CONFIG_PATH, poll.getRequestUrl().encodedPath());
        assertEquals("9", poll.getRequestUrl().queryParameter("session"));
        assertEquals(server.port(), IpManager.address().get(0).port);
    }

    @Test
    public void loginConnectsWithTheDeviceIdAndLogoutCloses() throws Exception {
        login();
        assertEquals(Boolean.TRUE, awaitToDart(COMMON, "onLoginResult").get("success"));
        // onConnectSuccess reports the address it connected to, which must include the server's
        // port.
        assertTrue(String.valueOf(awaitToDart(COMMON, "onConnectSuccess").get("addr")).contains(String.valueOf(server.port())));
        // The server waits up to one second for the LOGIN frame; its bus_buf must carry the same
        // 32-character device id that AtomUtil gives.
        InkeProtocol loginFrame = server.awaitReceived(Cmd.LOGIN, 1000);
        JSONObject atom = new JSONObject(loginFrame.text).getJSONObject("bus_buf");
        assertEquals(AtomUtil.getDevi(), atom.getString("devi"));
        assertEquals(32, AtomUtil.getDevi().length());
        DartCalls.waitUntil(() -> tracked().contains("link_ca_login"), "the login was not tracked");

        // The launcher's connection is cleared as soon as logout returns, but the server sees the
        // link close later, hence the wait on gidOf.
        assertNull(DartCalls.call(dart, COMMON, "userDidLogout", null));
        assertNull(InKeConnFacade.getInstance().getLauncher().getConn());
        DartCalls.waitUntil(() -> server.gidOf(UID).isEmpty(), "link still open");
    }

    @Test
    public void sceneMessagesGoOutAndComeBackToDart() throws Exception {
        login();
        // Subscribing answers true at once; the server's record of it is checked separately
        // because it lands later.
        assertEquals(true, DartCalls.call(dart, CONNSDK, "subscribeMessage", args("subscribeID", "room-7")));
        DartCalls.waitUntil(() -> server.isSubscribed(UID, "room-7"), "not subscribed");
        Map<String, Object> content = args("text", "hi");
        assertEquals(true, DartCalls.call(dart, CONNSDK, "sendMessageToScene",
                args("targetID", "room-7", "messageID", 3, "content", content)));
        Map<?, ?> sent = awaitToDart(CONNSDK, "sendMessageToSceneCallBack");
        assertEquals(3L, sent.get("messageID"));
        assertEquals(0, sent.get("code"));
        // Because this user is subscribed to room-7, the sent message returns on
        // subscribeMessageCallBack, with content as JSON text rather than a map.
        Map<?, ?> received = awaitToDart(CONNSDK, "subscribeMessageCallBack");
        assertEquals("room-7", received.get("subscribeID"));
        assertEquals("{\"text\":\"hi\"}", received.get("content"));

        assertEquals(true, DartCalls.call(dart, CONNSDK, "unsubscribeMessage", args("subscribeID", "room-7")));
        DartCalls.waitUntil(() -> !server.isSubscribed(UID, "room-7"), "still subscribed");
    }

    @Test
    public void userMessagesAndTheGlobalBroadcastReachDart() throws Exception {
        login();
        // Subscribing to the user's own id lets sendMessageToUser to that same id come back as a
        // subscribe callback.
        DartCalls.call(dart, CONNSDK, "subscribeMessage", args("subscribeID", String.valueOf(UID)));
        DartCalls.call(dart, CONNSDK, "subscribeGlobalBroadcast", null);
        DartCalls.waitUntil(() -> server.isSubscribed(UID, "global"), "global not subscribed");
        DartCalls.call(dart, CONNSDK, "sendMessageToUser", args("targetID", String.valueOf(UID), "messageID", 4L,
                "content", args("n", 1)));
        assertEquals(String.valueOf(UID), awaitToDart(CONNSDK, "subscribeMessageCallBack").get("subscribeID"));
        assertEquals(0, awaitToDart(CONNSDK, "sendMessageToUserCallBack").get("code"));

        server.broadcast("global", new JSONObject("{\"b\":{\"ev\":\"nvwa.c.bd\"},\"liveid\":\"global\","
                + "\"ms\":[{\"tp\":\"nvwa.c.bd\",\"bd\":{\"c\":{\"all\":true}}}]}"));
        // Matches any connsdk message whose payload is a map with subscribeID "global"; the
        // instanceof check passes over payloads that are not maps.
        DartCalls.waitUntil(() -> sent(CONNSDK).stream()
                .anyMatch(t -> t.payload instanceof Map && "global".equals(((Map<?, ?>) t.payload).get("subscribeID"))), "no global");
        DartCalls.call(dart, CONNSDK, "unsubscribeGlobalBroadcast", null);
        DartCalls.waitUntil(() -> !server.isSubscribed(UID, "global"), "global still subscribed");
    }

    @Test
    public void pushesWithAckArriveOnceTheServerConfirms() throws Exception {
        login();
        BlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<>();
        PushMsgObserver observer = pushes::add;
        PushMsgCenter.getInstance().registerMsgObserver(observer);
        try {
            // The first item asks for an ack under task id t-1 and the second does not.
            server.push(UID, new JSONArray("[{\"needack\":true,\"taskid\":\"t-1\",\"v\":1},{\"v\":2}]"), true);
            // The item without ack arrives first; the ack item arrives only after the server
            // receives PUSH_ACK_TO_SERVER naming t-1.
            assertEquals(2, pushes.poll(10, TimeUnit.SECONDS).getInt("v"));
            InkeProtocol ack = server.awaitReceived(Cmd.PUSH_ACK_TO_SERVER, 5000);
            assertEquals("t-1", new JSONObject(ack.text).getJSONArray("bus_buf").getJSONObject(0).getString("taskid"));
            assertEquals(1, pushes.poll(10, TimeUnit.SECONDS).getInt("v"));
        } finally {
            // Unregistered in finally so the shared PushMsgCenter keeps no observer from this
            // test, even if an assertion fails.
            PushMsgCenter.getInstance().unregisterMsgObserver(observer);
        }
    }

    @Test
    public void whileTheLinkIsDownScenesComeOverTheHttpBackupAndHistoryBySync() throws Exception {
        login();
        // This broadcast goes out before any observer is registered; it reaches the observer only
        // through the history sync below.
        server.broadcast("room-8", new JSONObject("{\"b\":{\"ev\":\"nvwa.c.bd\"},\"liveid\":\"room-8\","
                + "\"ms\":[{\"tp\":\"nvwa.c.bd\",\"bd\":{\"c\":{\"old\":1}}}]}"));
        BlockingQueue<JSONObject> synced = new LinkedBlockingQueue<>();
        MsgObserver observer = synced::add;
        InKeConnFacade.getInstance().registerMsgObserver("nvwa.c.bd", "*", observer);
        InKeConnFacade.getInstance().syncHistoryMsg("room-8");
        // The SYNC frame names the room in its header as liveid.
        assertEquals("room-8", new JSONObject(server.awaitReceived(Cmd.SYNC, 5000).headerInJson).getString("liveid"));
        assertEquals("room-8", synced.poll(10, TimeUnit.SECONDS).getString("liveid"));
        InKeConnFacade.getInstance().unRegisterMsgObserver(observer);

        // Once the server refuses the link and the channel is seen to be down, subscribing must go
        // over HTTP.
        server.setRefusing(true);
        DartCalls.waitUntil(() -> !InKeConnFacade.getInstance().getLauncher().getConn().isChannelActive(), "still up");
        DartCalls.call(dart, CONNSDK, "subscribeMessage", args("subscribeID", "room-8"));
        RecordedRequest backup;
        // Skips other HTTP requests until one hits BACKUP_PATH. A ten-second timeout returns null,
        // which ends the loop and fails assertNotNull.
        do {
            backup = server.awaitHttp(10_000);
        } while (backup != null && !ConnServer.BACKUP_PATH.equals(backup.getPath()));
        assertNotNull(backup);
        assertEquals("room-8", awaitToDart(CONNSDK, "subscribeMessageCallBack").get("subscribeID"));
        // The callback arrived while the channel was still down, so it came over the HTTP backup.
        assertFalse(InKeConnFacade.getInstance().getLauncher().getConn().isChannelActive());
    }

    @Test
    public void aResubscribeAfterAReconnectIsTrackedAsASubscribe() throws Exception {
        login();
        DartCalls.call(dart, CONNSDK, "subscribeMessage", args("subscribeID", "room-9"));
        DartCalls.waitUntil(() -> server.isSubscribed(UID, "room-9"), "not subscribed");
        TrackerDataPersistenceStrategy persistence = Trackers.getInstance().getTrackerDataPersistenceStrategy();
        // Sealing and deleting every stored tracker file means only events after this point are
        // searched.
        for (File file : persistence.sealAndList()) {
            persistence.delete(file);
        }
        server.dropAll();
        // After dropAll, each check moves the clock 20 ms so the reconnect backoff can expire. The
        // wait ends once room-9 is subscribed again and link_ca_subscribe is tracked.
        DartCalls.waitUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return server.isSubscribed(UID, "room-9") && tracked().contains("link_ca_subscribe");
        }, "the resubscribe was not tracked");
        // The resubscribe must not also be tracked as an unsubscribe.
        assertFalse(tracked().contains("link_ca_unsubscribe"));
    }
}
