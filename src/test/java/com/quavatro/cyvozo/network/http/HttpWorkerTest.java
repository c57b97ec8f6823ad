/*
 * Drives HttpWorker against the local echo server. It covers parameter and signature handling for
 * GET, POST and PUT, four cache modes passed to req as a byte, retries that happen only on
 * timeouts, and POST bodies encrypted with AES under an RSA-wrapped key. Requests come either from
 * annotated ParamEntity classes or from a hand-built ParamEntityInternal. Every callback goes
 * through record, which appends to calls and answered, so a test can await a running count and
 * then check which answers came from the network and which from the cache. setUp starts the app
 * against a fresh server and sets the atom cv expected in the GET query.
 */
package com.quavatro.cyvozo.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.network.NetworkAppStart;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.ParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.network.utils.AESUtils;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class HttpWorkerTest {

    /** The reply of the server's echo. */
    public static class Echo {
        public String method;
        public String path;
        public Map<String, String> query;
        public String body;
        public Map<String, String> headers;
        /**
         * True when the server verified the request's signature; the tests read it in place of a
         * 403 dm_error.
         */
        public boolean signed;
    }

    /**
     * Tests call requestUrl with the live server's URL, so requests go to that server instead of
     * this address.
     */
    @URLBuilder.Path(url = "http://127.0.0.1:0/api/user/info")
    public static class UserInfoParam extends ParamEntity {
        /**
         * The public fields become request parameters; nick is sent only once set, as the
         * encrypted body {"id":7} shows.
         */
        public int id = 7;
        public String nick;
    }

    /** Each callback as it came: null for a failure, else whether it came from the cache. */
    private final List<Boolean> calls = new ArrayList<>();
    /** Each successful callback's responser. */
    private final List<Object> answered = new ArrayList<>();
    private NetworkServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new NetworkServer(RuntimeEnvironment.getApplication().getPackageName(), "rolin", "rolin-sign-token");
        app = NetworkAppStart.start(server);
        // Sets the cv that the GET test expects as RL2.4.50 in the query.
        AtomManager.getInstance().getAtomBuilder().setCv("RL2.4.50").build();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The callback adds, for each answer, whether it came from the cache, or null on failure.
     * answered keeps each successful responser so that identities can be compared.
     */
    private <E> NetworkCallback<RspInkeDefault<E>> record() {
        return new NetworkCallback<RspInkeDefault<E>>() {
            @Override
            public void onSuccess(RspInkeDefault<E> rsp) {
                calls.add(rsp.isCache());
                answered.add(rsp);
            }

            @Override
            public void onFail(int code, String msg) {
                calls.add(null);
            }
        };
    }

    /**
     * calls only grows, so tests pass the running total of expected callbacks, not the count for
     * one step.
     */
    private void awaitCalls(int count) {
        DartCalls.waitUntil(() -> calls.size() >= count, "fewer than " + count + " callbacks");
    }

    @Test
    public void getPostAndPutCarryParamsAndSignature() throws Exception {
        UserInfoParam param = new UserInfoParam();
        param.requestUrl(server.url("/api/user/info"));
        param.nick = "ann";
        RspInkeDefault<Echo> get = new RspInkeDefault<>(Echo.class);
        // subscribe() starts the request, and the result is read from get once the callback has
        // arrived.
        HttpWorker.getInstace(app).get(param, get, record()).subscribe();
        awaitCalls(1);
        Echo echo = get.getResultEntity();
        assertEquals("GET", echo.method);
        // Query values arrive as strings, so id 7 is compared as "7".
        assertEquals("7", echo.query.get("id"));
        assertEquals("ann", echo.query.get("nick"));
        assertEquals("rolin", echo.query.get("ik_appid"));
        assertEquals("RL2.4.50", echo.query.get("cv"));
        assertTrue(echo.signed); // the server checked the signature, or dm_error would be 403

        RspInkeDefault<Echo> post = new RspInkeDefault<>(Echo.class);
        HttpWorker.getInstace(app).post(param, post, record()).subscribe();
        awaitCalls(2);
        assertEquals("POST", post.getResultEntity().method);
        // POST sends the fields as this JSON body rather than in the query.
        assertEquals("{\"id\":7,\"nick\":\"ann\"}", post.getResultEntity().body);
        assertTrue(post.getResultEntity().signed);

        RspInkeDefault<Echo> put = new RspInkeDefault<>(Echo.class);
        HttpWorker.getInstace(app).put(param, put, record(), null).subscribe();
        awaitCalls(3);
        assertEquals("PUT", put.getResultEntity().method);
        // PUT goes out unsigned, matching the rule in the signer test.
        assertFalse(put.getResultEntity().signed);
        assertEquals(3, calls.size());
        // The first and third answers both came from the network, not the cache.
        assertTrue(calls.get(0) == Boolean.FALSE && calls.get(2) == Boolean.FALSE);
    }

    /**
     * Builds a request with one page=1 parameter, the server URL for the path, a cache lifetime in
     * ms and the retry flag.
     */
    private ParamEntityInternal entity(String path, long cacheTimeout, boolean retry) {
        ParamEntityInternal entity = new ParamEntityInternal();
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        entity.paramsMap = params;
        entity.path = new ParamEntityInternal.Path();
        entity.path.url = server.url(path);
        entity.path.cacheTimeout = cacheTimeout;
        entity.path.isRetry = retry;
        return entity;
    }

    /**
     * Passes the cache mode to req as a byte; cacheModes shows what modes 0 to 3 do.
     */
    private void get(ParamEntityInternal entity, int cacheType) {
        HttpWorker.getInstace(app).req(entity, new RspInkeDefault<>(Echo.class), record(), null, (byte) cacheType).subscribe();
    }

    @Test
    public void cacheModes() throws Exception {
        // 3: a fresh cached copy answers without the network
        get(entity("/api/feed", 500, false), 3);
        awaitCalls(1);
        get(entity("/api/feed", 500, false), 3);
        awaitCalls(2);
        assertEquals(Boolean.FALSE, calls.get(0));
        assertEquals(Boolean.TRUE, calls.get(1));
        // The two answers came from one server request, so the second one never touched the
        // network.
        assertNotNull(server.next(1));
        assertNull(server.next(0));
        // 3 with the copy stale: the network answers
        Thread.sleep(600);
        get(entity("/api/feed", 500, false), 3);
        awaitCalls(3);
        // 600 ms after a copy with a 500 ms lifetime, mode 3 goes back to the network.
        assertEquals(Boolean.FALSE, calls.get(2));
        // 1: the cached copy and the network answer both come
        get(entity("/api/feed", 60_000, false), 1);
        awaitCalls(5);
        // Mode 1 answers twice, once from the cache and once from the network, in either order,
        // with two distinct responser objects even though one was passed in.
        assertTrue(calls.subList(3, 5).contains(Boolean.TRUE) && calls.subList(3, 5).contains(Boolean.FALSE));
        assertNotSame(answered.get(3), answered.get(4));
        // 0 stores nothing: with the server gone, 2 (network, else cache) has no copy of /api/news
        get(entity("/api/news", 60_000, false), 0);
        awaitCalls(6);
        // With the server stopped, mode 2 falls back to the cache: /api/feed has a copy, but
        // /api/news, fetched under mode 0, does not.
        server.shutdown();
        get(entity("/api/feed", 60_000, false), 2);
        awaitCalls(7);
        assertEquals(Boolean.TRUE, calls.get(6));
        get(entity("/api/news", 60_000, false), 2);
        awaitCalls(8);
        assertNull(calls.get(7));
        // 3 with no copy and the server gone: the failure is reported
        get(entity("/api/none", 500, false), 3);
        awaitCalls(9);
        // Mode 3 with no copy and no server ends in onFail.
        assertNull(calls.get(8));
    }

    @Test
    public void onlyATimeoutIsRetriedAndTheLastOneIsReported() throws Exception {
        // Installs a client whose 100 ms read timeout the /slow/1000 path is expected to exceed.
        OkHttpClientManager.init(new OkHttpClient.Builder().readTimeout(100, TimeUnit.MILLISECONDS).build(), app);
        get(entity("/slow/1000", 0, false), 0);
        awaitCalls(1);
        // Without isRetry, one timeout gives one failed callback and a single request.
        assertNull(calls.get(0));
        assertNotNull(server.next(1));
        // The pause gives any late retry time to reach the server before the check that none came.
        Thread.sleep(300);
        assertNull(server.next(0));

        get(entity("/slow/1000", 0, true), 0);
        DartCalls.waitUntil(() -> calls.size() >= 2, "no report after the retries");
        assertNull(calls.get(1));
        int requests = 0;
        while (server.next(0) != null) {
            requests++;
        }
        assertEquals(11, requests); // the first try and DefaultRetryStrategy's 10 retries

        // another IO error is a failed result at once, not a retry
        get(entity("/status/500", 0, true), 0);
        awaitCalls(3);
        // The recorded path includes the query, hence startsWith; a single request shows that the
        // 500 status was not retried.
        assertTrue(server.next(1).getPath().startsWith("/status/500?"));
        assertNull(server.next(0));
    }

    /** A builder that hands out an RSA public key, as one for an encrypting service would. */
    public static class RsaURLBuilder extends DefaultURLBuilder {
        /**
         * Set by the test before the request is built; being static, every instance returns the
         * same key.
         */
        static String publicKey;

        @Override
        public String getRSAPublicKey() {
            return publicKey;
        }
    }

    @Test
    public void aPostWithAnAesKeySendsItsBodyEncrypted() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // The public half goes to the builder as Base64 of its X.509 encoding, and the private
        // half decrypts the header below.
        KeyPair pair = generator.generateKeyPair();
        RsaURLBuilder.publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        UserInfoParam param = new UserInfoParam();
        param.requestUrl(server.url("/api/user/info")).builder(new RsaURLBuilder());
        // Sixteen ASCII characters, which makes a 128-bit AES key.
        param.aesKey = "0123456789abcdef";
        RspInkeDefault<Echo> post = new RspInkeDefault<>(Echo.class);
        HttpWorker.getInstace(app).post(param, post, record()).subscribe();
        awaitCalls(1);
        Echo echo = post.getResultEntity();
        assertTrue(echo.signed); // over the encrypted body
        // The body decrypts to the parameters as JSON; nick was never set, so only id appears.
        assertEquals("{\"id\":7}", AESUtils.decryptAES(echo.body, param.aesKey));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The securitykey header holds the AES key, encrypted with the RSA public key under PKCS#1
        // v1.5 padding and then Base64-encoded.
        assertEquals(param.aesKey, new String(rsa.doFinal(Base64.getDecoder().decode(echo.headers.get("securitykey"))), "UTF-8"));
    }
}
