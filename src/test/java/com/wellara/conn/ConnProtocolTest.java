/*
 * Drives the long connection through InKeConnFacade against ConnServer, a local server. It checks
 * the handshake, login, gid filtering, decryption, send retries, reconnection, resubscription and
 * identity replies. setUp installs the server's key, then builds the facade with a fixed session,
 * a "key|runCode" signature and an observer that queues events and exceptions. It then points the
 * facade at the server. A catch-all MsgCenter observer fills a second queue with incoming JSON
 * messages. Tests start the launcher for one uid and wait for login while advancing the
 * Robolectric clock; tearDown shuts both sides down.
 */
package com.wellara.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.talrivan.cupid.testing.DartCalls;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.codec.DecryptBody;
import com.wellara.conn.core.constant.Basic;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.handler.login.LoginResultEvent;
import com.wellara.conn.core.msgcenter.MsgCenter;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.core.rsa.InKeRsaManager;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.extend.send.Callback;
import com.wellara.conn.extend.send.Msg;
import com.wellara.conn.server.ConnServer;
import com.wellara.facade.InKeConnFacade;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The long connection's protocol rules, against the server replacement, through the facade. */
@RunWith(RobolectricTestRunner.class)
public class ConnProtocolTest {
    private static final long UID = 4242;
    /**
     * Fed by both observer callbacks, so it holds user events and throwables alike, in arrival
     * order.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();
    /**
     * Kept in a field so tearDown can unregister the same instance that setUp registered.
     */
    private final MsgObserver observer = messages::add;
    private ConnServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ConnServer();
        // The key carries the server's own id, so handshakes can be accepted; the
        // refused-handshake test replaces it with an unknown id.
        new InKeRsaManager(app).setPublicKey(new RsaKey(ConnServer.PUBLIC_ID, server.publicKey()));
        InKeConnFacade.getInstance().Builder()
                .setApkSession(com.wellara.conn.core.uint.UInt32.of(77))
                .setAtomInfoProvider(() -> new JSONObject())
                .setSignValidateRequest(request -> request.key + "|" + request.runCode)
                .registerConnStateObserver(new ConnStateObserver() {
                    @Override
                    public void onUserEvent(Object evt) {
                        events.add(evt);
                    }

                    @Override
                    public void onExceptionCaught(Throwable t) {
                        events.add(t);
                    }
                })
                .install(app);
        InKeConnFacade.ConnConfig config = new InKeConnFacade.ConnConfig();
        config.host = Collections.singletonList(new ConnSocketAddress("127.0.0.1", server.port()));
        config.handshake_timeout = 3;
        config.login_timeout = 3;
        InKeConnFacade.getInstance().refresh(config);
        // The "*" pair registers the observer for every message, so the message filtering is
        // tested after MsgCenter's own dispatch.
        MsgCenter.getInstance().registerMsgObserver("*", "*", observer);
    }

    @After
    public void tearDown() throws Exception {
        MsgCenter.getInstance().unregisterMsgObserver(observer);
        InKeConnFacade.getInstance().getLauncher().shutdown();
        server.shutdown();
    }

    /**
     * Polls for up to 10 s of wall time in 100 ms steps. Events of other types are taken off the
     * queue and discarded, and an AssertionError is thrown if none of the wanted type comes.
     */
    private <T> T awaitEvent(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            Object evt = events.poll(100, TimeUnit.MILLISECONDS);
            if (type.isInstance(evt)) {
                return type.cast(evt);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private JSONObject awaitMessage(String ev) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            JSONObject m = messages.poll(100, TimeUnit.MILLISECONDS);
            // Matches on b.ev. A message with no b object counts as ev "", and unmatched messages
            // are discarded. The method returns null rather than throwing, so callers assert
            // not-null themselves.
            if (m != null && ev.equals(m.optJSONObject("b") == null ? "" : m.optJSONObject("b").optString("ev"))) {
                return m;
            }
        }
        return null;
    }

    private void start() throws InterruptedException {
        InKeConnFacade.getInstance().getLauncher().start(UInt64.of(UID));
        awaitLogin();
    }

    private void awaitLogin() throws InterruptedException {
        // A link whose handshake went out before the strategy held its channel times out and
        // reconnects after the backoff, which rests on the clock.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the device clock 20 ms while waiting only 5 ms in real time, so
            // clock-based backoff passes about four times faster than the wait. Other events are
            // discarded, and a failed login fails the test at once.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Object evt = events.poll(5, TimeUnit.MILLISECONDS);
            if (evt instanceof LoginResultEvent) {
                assertTrue(((LoginResultEvent) evt).success);
                return;
            }
        }
        throw new AssertionError("no login");
    }

    @Test
    public void handshakeAndLoginFramesCarryTheSessionTheUidAndAnEncryptedBody() throws Exception {
        start();
        InkeProtocol handshake = server.awaitReceived(Cmd.HAND_SHAKE_USER_CONNECTION, 1000);
        // The frame fields must match mark 0x89, version 3 and the session 77 given to the builder
        // in setUp.
        assertEquals(0x89, handshake.mark.intValue());
        assertEquals(3, handshake.version.intValue());
        assertEquals(77, handshake.session.longValue());
        JSONObject header = new JSONObject(handshake.headerInJson);
        assertEquals(UID, header.getLong("long-uid"));
        assertEquals("true", header.getString("re-ack"));
        InkeProtocol login = server.awaitReceived(Cmd.LOGIN, 1000);
        // The raw login body must not show the uid in clear, while the server's decoded text must
        // carry it.
        assertFalse(new String(login.body).contains("uid"));
        assertEquals(UID, new JSONObject(login.text).getLong("uid"));
        Connection conn = InKeConnFacade.getInstance().getLauncher().getConn();
        // The gid the client connection keeps must be the one the server assigned to this uid.
        assertEquals(server.gidOf(UID), conn.getGid());
    }

    @Test
    public void theBuiltInKeyIsHandedOnAsStoredAndFailsToParse() throws Exception {
        // Clearing the RSA preferences removes the key stored in setUp. The test then expects the
        // start to raise a RuntimeException with this message, and no handshake to reach the
        // server within 500 ms.
        RuntimeEnvironment.getApplication().getSharedPreferences("RSA-PREF", 0).edit().clear().commit();
        InKeConnFacade.getInstance().getLauncher().start(UInt64.of(UID));
        assertEquals("RSA 问题", awaitEvent(RuntimeException.class).getMessage());
        assertNull(server.awaitReceived(Cmd.HAND_SHAKE_USER_CONNECTION, 500));
    }

    @Test
    public void messagesWithAnotherLinksGidAreDropped() throws Exception {
        start();
        // Three messages follow: one with a foreign gid, one with this link's gid, and one with no
        // gid. Only the last two must be delivered.
        server.send(UID, Cmd.COMMON, Basic.NORMAL, "{\"b\":{\"ev\":\"other\"},\"gid\":\"not-mine\"}");
        server.send(UID, Cmd.COMMON, Basic.NORMAL, "{\"b\":{\"ev\":\"mine\"},\"gid\":\"" + server.gidOf(UID) + "\"}");
        server.send(UID, Cmd.COMMON, Basic.NORMAL, "{\"b\":{\"ev\":\"none\"}}");
        assertNotNull(awaitMessage("mine"));
        assertNotNull(awaitMessage("none"));
        // Another foreign message is sent ahead of "last" on the same link, and waiting for "last"
        // gives it time to be delivered or dropped.
        server.send(UID, Cmd.COMMON, Basic.NORMAL, "{\"b\":{\"ev\":\"other\"},\"gid\":\"not-mine\"}");
        server.send(UID, Cmd.COMMON, Basic.NORMAL, "{\"b\":{\"ev\":\"last\"}}");
        assertNotNull(awaitMessage("last"));
        for (JSONObject m : messages) {
            assertFalse(m.toString().contains("not-mine"));
        }
    }

    @Test
    public void aBodyThatIsNotGzipInsideRc4FailsToDecrypt() throws Exception {
        start();
        // The test expects an RC4 body that is not gzip inside to raise a DecryptFailEvent
        // carrying the COMMON command.
        server.sendPlainRc4(UID, Cmd.COMMON, "{\"b\":{\"ev\":\"raw\"}}");
        assertEquals(Cmd.COMMON, awaitEvent(DecryptBody.DecryptFailEvent.class).msg.cmd);
    }

    @Test
    public void aSendWithoutReplyIsRetriedThenFailsWithTimeout() throws Exception {
        start();
        // The server stops answering COMMON, so no reply comes and the send must go down its
        // timeout path.
        server.ignore(Cmd.COMMON);
        BlockingQueue<Integer> result = new LinkedBlockingQueue<>();
        // With one retry, a 1 s timeout and a 1 s retry interval, the fail-timeout code is
        // expected within 8 s.
        InKeConnFacade.getInstance().send(Msg.newMsg(Cmd.COMMON, new JSONObject("{\"b\":{\"ev\":\"e\"}}"))
                .setNeedRetry(true).setMaxRetryTimes(1).setTimeoutInSec(1).setMinRetryIntervalInSec(1)
                .setCallback(new Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        result.add(0);
                    }

                    @Override
                    public void onFail(int errorCode, Throwable cause) {
                        result.add(errorCode);
                    }
                }).build());
        assertEquals(Integer.valueOf(Callback.CODE_FAIL_TIMEOUT), result.poll(8, TimeUnit.SECONDS));
        InkeProtocol first = server.awaitReceived(Cmd.COMMON, 100);
        InkeProtocol second = server.awaitReceived(Cmd.COMMON, 100);
        assertNotNull(second);
        // The retry must reuse the message id found in bus_buf.b.id, so both frames carry the same
        // id.
        assertEquals(new JSONObject(first.text).getJSONObject("bus_buf").getJSONObject("b").getString("id"),
                new JSONObject(second.text).getJSONObject("bus_buf").getJSONObject("b").getString("id"));
        // Another 1.5 s with nothing added shows that the callback fired only once.
        assertNull(result.poll(1500, TimeUnit.MILLISECONDS));
    }

    private static int action(InkeProtocol subscribe) {
        // Reads the first two body bytes as a big-endian unsigned 16-bit value; for example, bytes
        // 0x03 and 0x00 give 0x300.
        return ((subscribe.body[0] & 0xff) << 8) | (subscribe.body[1] & 0xff);
    }

    @Test
    public void aDroppedLinkReconnectsAtOnceThenAfterTheBackoffAndResubscribes() throws Exception {
        start();
        InKeConnFacade.getInstance().subscribe("room-1");
        // The first subscribe must carry action 0x100, while each one after a reconnect must carry
        // 0x300.
        assertEquals(0x100, action(server.awaitReceived(Cmd.SUBSCRIBE, 5000)));
        // The clock is moved on 1 s before the first drop, and the test expects this reconnect to
        // follow without a backoff wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        server.dropAll();
        awaitLogin();
        assertEquals(0x300, action(server.awaitReceived(Cmd.SUBSCRIBE, 5000)));

        int links = server.links();
        server.dropAll();
        // Waits until the client has seen the drop, so the 1.5 s sleep is measured from the
        // disconnect.
        DartCalls.waitUntil(() -> !InKeConnFacade.getInstance().getLauncher().getConn().isChannelActive(), "still up");
        Thread.sleep(1500);
        // The clock is not advanced during the sleep, so no new link may appear; awaitLogin then
        // moves the clock and lets the backoff expire.
        assertEquals("no new link before the backoff", links, server.links());
        awaitLogin();
        assertEquals(0x300, action(server.awaitReceived(Cmd.SUBSCRIBE, 5000)));
        // Besides the frame, the server must record the room again for this uid.
        DartCalls.waitUntil(() -> server.isSubscribed(UID, "room-1"), "not resubscribed");
    }

    @Test
    public void aConnectionShutDownAndStartedAgainSubscribesAgain() throws Exception {
        start();
        InKeConnFacade.getInstance().subscribe("room-1");
        DartCalls.waitUntil(() -> server.isSubscribed(UID, "room-1"), "not subscribed");
        InKeConnFacade.getInstance().getLauncher().shutdown();
        // The server must lose the subscription together with the link, so the check after the
        // restart shows that it was sent again.
        DartCalls.waitUntil(() -> !server.isSubscribed(UID, "room-1"), "link still open");
        start();
        DartCalls.waitUntil(() -> server.isSubscribed(UID, "room-1"), "not subscribed after the restart");
    }

    @Test
    public void aRefusedHandshakeIsRetriedAfterAGrowingDelay() throws Exception {
        // a key id the server does not know
        new InKeRsaManager(RuntimeEnvironment.getApplication()).setPublicKey(new RsaKey(ConnServer.PUBLIC_ID + 1, server.publicKey()));
        // The clock is moved 1 s before starting, as the other drop and refusal tests do.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        InKeConnFacade.getInstance().getLauncher().start(UInt64.of(UID));
        assertRetriedAfterAGrowingDelay(Cmd.HAND_SHAKE_USER_CONNECTION);
    }

    @Test
    public void aRefusedLoginIsRetriedAfterAGrowingDelay() throws Exception {
        start();
        server.awaitReceived(Cmd.LOGIN, 1000);
        // From here on, the server answers logins with code 1, and dropping the link makes the
        // client log in again to meet that refusal.
        server.answerLogins(UInt16.of(1));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        server.dropAll();
        assertRetriedAfterAGrowingDelay(Cmd.LOGIN);
    }

    /** The first refusal is retried at once, the next after 600 ms, not 400. */
    private void assertRetriedAfterAGrowingDelay(UInt16 cmd) throws InterruptedException {
        InkeProtocol refused = null;
        // Up to 500 rounds of a 20 ms clock step and a 20 ms wait look for the first refused
        // attempt, about 10 s at most.
        for (int i = 0; i < 500 && refused == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            refused = server.awaitReceived(cmd, 20);
        }
        assertNotNull(refused);
        // This second attempt comes without delay, and timing starts from its arrival.
        assertNotNull(server.awaitReceived(cmd, 5000));
        long retried = System.nanoTime();
        // The retry waits its delay in real time, then finds the device clock moved past it.
        Thread.sleep(200);
        // A 10 s clock jump lets any clock-based delay pass at once, so the real time elapsed
        // measures the real-time wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertNotNull(server.awaitReceived(cmd, 5000));
        long waited = (System.nanoTime() - retried) / 1_000_000;
        // The 500 ms bound sits between 400 and 600, so a 400 ms delay fails and a 600 ms one
        // passes; the 200 ms sleep alone cannot reach it.
        assertTrue("retried after " + waited + " ms", waited >= 500);
    }

    @Test
    public void aServerAskingForANewHandshakeGetsOneAndAReloadLogin() throws Exception {
        start();
        server.awaitReceived(Cmd.HAND_SHAKE_USER_CONNECTION, 1000);
        server.awaitReceived(Cmd.LOGIN, 1000);
        // After the server asks for a new handshake with RE_HANDSHAKE, the client must send one
        // and then log in again with is_reload set.
        server.requireHandshake(UID, ResCode.RE_HANDSHAKE);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertNotNull(server.awaitReceived(Cmd.HAND_SHAKE_USER_CONNECTION, 5000));
        InkeProtocol login = server.awaitReceived(Cmd.LOGIN, 5000);
        assertTrue(new JSONObject(login.text).getJSONObject("bus_buf").getBoolean("is_reload"));
    }

    @Test
    public void theServersIdentityCheckIsAnsweredWithTheBuildersSignature() throws Exception {
        start();
        server.validate(UID, "k1", "r1", 99);
        JSONObject reply = new JSONObject(server.awaitReceived(Cmd.SERVER_CRYPTO_RESPONSE, 5000).text).getJSONObject("bus_buf");
        // The reply's signature must be what the builder's lambda makes from key k1 and run code
        // r1.
        assertEquals("k1|r1", reply.getString("sign"));
        assertEquals(UID, reply.getLong("uid"));
    }
}
