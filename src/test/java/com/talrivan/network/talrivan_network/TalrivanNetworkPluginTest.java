/*
 * Tests the talrivan_network channel against local servers, through the app's own client.
 * NetworkServer echoes each request back as JSON and also serves sized files, error statuses and
 * slow replies. The upload-token and object-storage servers back uploadWithType. The single test
 * runs in order, because later steps rely on state set by earlier ones. One example is the
 * upload-token URL stored before NetworkAppStart. Another is the ping that has to pick an IP for
 * the named host. A further one is the shutdown of the echo server, which must come before the
 * connection-failure case and after every echo call.
 */
package com.talrivan.network.talrivan_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.NetworkAppStart;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.ObjectStorageServer;
import com.talrivan.servers.UploadTokenServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class TalrivanNetworkPluginTest {

    /**
     * Channel that the plug-in registers for every call in this test.
     */
    private static final String CHANNEL = "talrivan_network";

    /**
     * Even positions are keys and odd positions are values, so args("url", u) gives {url=u}; an
     * odd count throws.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Parses the reply, which is the echo server's JSON of what it received.
     */
    private static JSONObject echo(DartExecutor dart, String method, Map<String, Object> arguments) throws Exception {
        return new JSONObject((String) DartCalls.call(dart, CHANNEL, method, arguments));
    }

    @Test
    public void dartRequestsGoOutThroughTheAppsClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkServer server = new NetworkServer(app.getPackageName(), "rolin", "rolin-sign-token");
        // Requests to api.rolin.test are meant to go to the local server once the ping picks this
        // IP.
        server.serveHost("api.rolin.test", "127.0.0.1");
        ObjectStorageServer storage = new ObjectStorageServer();
        UploadTokenServer tokens = new UploadTokenServer(storage);
        // The upload-token URL has to be stored before NetworkAppStart reads it.
        PreferenceStore.ofString("network.upload_token_url", "").set(tokens.url());
        NetworkAppStart.start(server);
        DartExecutor dart = ShellApp.dart();

        Map<String, String> query = new HashMap<>();
        query.put("page", "3");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-From", "dart");
        JSONObject get = echo(dart, "get", args("url", server.url("/api/feed"), "queryParams", query, "headers", headers));
        assertEquals("3", get.getJSONObject("query").getString("page"));
        // The echoed header names are in lower case.
        assertEquals("dart", get.getJSONObject("headers").getString("x-from"));
        Map<String, Object> body = new HashMap<>();
        body.put("nick", "ann");
        assertEquals("{\"nick\":\"ann\"}", echo(dart, "post", args("url", server.url("/api/user"), "body", body)).getString("body"));
        // A byte-array body is sent as it is, not as JSON.
        assertEquals("abc", echo(dart, "post", args("url", server.url("/api/raw"), "body", "abc".getBytes())).getString("body"));
        assertEquals("PUT", echo(dart, "put", args("url", server.url("/api/user"), "body", body)).getString("method"));
        File file = new File(app.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "hello".getBytes());
        assertEquals("hello", echo(dart, "upload", args("url", server.url("/api/file"), "filePath", file.getPath())).getString("body"));
        File saved = new File(app.getCacheDir(), "dl/f.bin");
        // A successful download replies with its URL and saves all 3000 bytes the path asks for.
        assertEquals(server.url("/file/3000"), DartCalls.call(dart, CHANNEL, "download", args("url", server.url("/file/3000"), "filePath", saved.getPath())));
        assertEquals(3000, saved.length());
        // A plain request that gets a 404 replies with an empty string, not an error.
        assertEquals("", DartCalls.call(dart, CHANNEL, "get", args("url", server.url("/status/404"))));
        // an error status saves nothing, and a query value keeps its own & and =
        File missing = new File(app.getCacheDir(), "dl/missing.bin");
        try {
            DartCalls.call(dart, CHANNEL, "download", args("url", server.url("/status/404"), "filePath", missing.getPath()));
            fail();
        } catch (DartCalls.DartError e) {
            // A download with an error status fails with code "onFailure" and leaves no file
            // behind.
            assertEquals("onFailure", e.code);
        }
        assertFalse(missing.exists());
        query.put("page", "a&b=c");
        // & and = in a query value are encoded, so the server reads back "a&b=c" whole.
        assertEquals("a&b=c", echo(dart, "get", args("url", server.url("/api/feed"), "queryParams", query)).getJSONObject("query").getString("page"));

        // the host the time config names goes to its pinged ip
        DartCalls.waitUntil(() -> AppPingHelper.getInstance().isSelectedHostIp("api.rolin.test", "127.0.0.1"), "no ping");
        assertEquals("GET", echo(dart, "get", args("url", "http://api.rolin.test:" + server.port() + "/api/feed")).getString("method"));

        // a read timeout from Dart applies to that call
        try {
            // A 200 ms read timeout against a reply delayed by 3000 ms fails with code "-3".
            DartCalls.call(dart, CHANNEL, "get", args("url", server.url("/slow/3000"), "readTimeout", 200));
            fail();
        } catch (DartCalls.DartError e) {
            assertEquals("-3", e.code);
        }
        int port = server.port();
        // Once the server is shut down, connecting to its old port fails with code "-1".
        server.shutdown();
        try {
            DartCalls.call(dart, CHANNEL, "get", args("url", "http://127.0.0.1:" + port + "/api/feed"));
            fail();
        } catch (DartCalls.DartError e) {
            assertEquals("-1", e.code);
        }

        // uploadWithType: a JSON reply, and progress from 0 to 1
        JSONObject uploaded = new JSONObject((String) DartCalls.call(dart, CHANNEL, "uploadWithType",
                args("type", "txt", "filePath", file.getPath(), "opt", "", "task", "moments")));
        // A dm_error of 0 means success, and the returned URL contains the task name as a path
        // part.
        assertEquals(0, uploaded.getInt("dm_error"));
        String url = uploaded.getJSONObject("data").getString("url");
        assertTrue(url, url.contains("/o/moments/"));
        // Progress goes out on its own channel, and its last value is 1.
        List<DartExecutor.ToDart> progress = DartCalls.awaitSent(dart, "upload_with_type_progress", 1);
        assertEquals(1f, (Float) progress.get(progress.size() - 1).payload, 0f);
        // setLogEnable replies null.
        assertNull(DartCalls.call(dart, CHANNEL, "setLogEnable", args("enableLog", true)));
        // Stops the upload servers that this test started.
        tokens.stop();
        storage.stop();
    }
}
