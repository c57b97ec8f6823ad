/*
 * Runs IKNetworkManager against a local NetworkServer and checks two things. First, a response is
 * turned into whatever type the callback's generic parameter names (a bean, a String or a byte[]),
 * and failures are mapped to numeric codes. Second, a PUT upload streams a file while reporting
 * progress. Every callback only appends to the shared results list, and await hands those results
 * back in arrival order, so each step must await its own callback before the next request goes
 * out.
 */
package com.wellara.core.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.network.NetworkAppStart;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.talrivan.cupid.testing.DartCalls;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

@RunWith(RobolectricTestRunner.class)
public class IKNetworkManagerTest {

    /**
     * Filled from the /api/conf echo: the asserts read method and body, which show what the
     * manager actually sent.
     */
    public static class Echo {
        public String method;
        public String body;
        public Map<String, String> query;
    }

    /** A request whose own field goes into a FORM_DATA body. */
    public static class FormRequest extends BaseRequest {
        /**
         * Shows that a field declared on the request subclass is sent with a FORM_DATA body
         * (nick=ann beside page=2) but not with a JSON body, which carries only reqBody.
         */
        public String nick = "ann";
    }

    /**
     * Shared by every callback and read only through await; its order is the order in which the
     * callbacks ran.
     */
    private final List<Object> results = new ArrayList<>();
    private NetworkServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, started through NetworkAppStart before any request is
        // made; tearDown shuts it down.
        server = new NetworkServer(RuntimeEnvironment.getApplication().getPackageName(), "rolin", "rolin-sign-token");
        NetworkAppStart.start(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits until some callback has reported, then removes and returns the oldest entry, so two
     * awaits in a row read two callbacks in the order they fired.
     */
    private Object await() {
        DartCalls.waitUntil(() -> !results.isEmpty(), "no callback");
        return results.remove(0);
    }

    /**
     * Every request is a FormRequest whose reqBody holds page=2; type and build are set as given,
     * and the tests here always pass a null reqType.
     */
    private BaseRequest request(String path, IKNetworkManager.REQ_TYPE type, IKNetworkManager.BUILD_TYPE build) {
        BaseRequest request = new FormRequest();
        request.reqUrl = server.url(path);
        request.reqType = type;
        request.buildType = build;
        request.reqBody.put("page", 2);
        return request;
    }

    @Test
    public void requestsAreParsedIntoTheCallbacksType() {
        IKNetworkManager manager = IKNetworkManager.getInstance();
        manager.getAsyncHttp(request("/api/conf", null, null), new NetworkCallbackV2<Echo>() {
            @Override
            public void onSuccess(String traceId, Headers headers, Echo data) {
                results.add(traceId + " " + data.method);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                results.add(code);
            }
        });
        // A NetworkCallbackV2<Echo> gets a trace id of the form trace-<digits> and the echoed
        // method: getAsyncHttp sent a GET although reqType was null.
        assertTrue(((String) await()).matches("trace-\\d+ GET"));

        manager.postAsyncHttp(request("/api/conf", null, IKNetworkManager.BUILD_TYPE.JSON), new NetworkCallbackV3<Echo>() {
            @Override
            public void onSuccess(String traceId, int statusCode, Headers headers, Echo data) {
                results.add(statusCode + " " + data.body);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                results.add(code);
            }
        });
        // With BUILD_TYPE.JSON only reqBody is serialised, so the echoed body is {"page":2}
        // without nick; a V3 callback also receives the status code, here 200.
        assertEquals("200 {\"page\":2}", await());

        manager.postAsyncHttp(request("/api/conf", null, IKNetworkManager.BUILD_TYPE.FORM_DATA), new NetworkCallbackV2<String>() {
            @Override
            public void onSuccess(String traceId, Headers headers, String data) {
                results.add(data);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                results.add(code);
            }
        });
        // A String callback receives the raw response text, so the test searches the echo's JSON
        // for the form body, expected as nick=ann&page=2.
        String form = (String) await();
        assertTrue(form, form.contains("\"body\":\"nick=ann&page=2\""));

        manager.getAsyncHttp(request("/file/300", null, null), new NetworkCallbackV2<byte[]>() {
            @Override
            public void onSuccess(String traceId, Headers headers, byte[] data) {
                results.add(data.length);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                results.add(code);
            }
        });
        // For byte[] the body is handed over without parsing; /file/300 serves 300 bytes, so
        // length is 300.
        assertEquals(300, await());

        NetworkCallbackV2<Echo> failures = new NetworkCallbackV2<Echo>() {
            @Override
            public void onSuccess(String traceId, Headers headers, Echo data) {
                results.add(data);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                results.add(code);
            }
        };
        manager.getAsyncHttp(request("/status/502", null, null), failures);
        assertEquals(1003, await()); // "status 502" is no Echo
        manager.getAsyncHttp(request("http-not-a-url", null, null), failures);
        // A URL the client cannot use fails with 1004, a different code from the 1003 of a
        // response that cannot become an Echo.
        assertEquals(1004, await());
    }

    @Test
    public void putUploadsAFileWithProgress() throws Exception {
        // Writes 5000 bytes of a repeating pattern ((byte) i wraps every 256) so the stored upload
        // can be compared byte for byte.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log.zip");
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        UploadRequest upload = new UploadRequest();
        upload.reqUrl = server.url("/upload/log.zip");
        upload.filePath = file.getPath();
        upload.contentType = "application/zip";
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("x-oss-meta", "log");
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished() {
                results.add("finished");
            }

            @Override
            public void onFailure(int errorCode, String message) {
                results.add(errorCode);
            }

            @Override
            public void onProgress(long total, long written, boolean done, int id) {
                results.add(written + "/" + total + (done ? " done" : ""));
            }
        };
        IKNetworkManager.getInstance().putAsyncHttp(upload, headers, listener);
        // Progress comes in 2048-byte steps: 2048, then 4096, then the 904-byte remainder, where
        // done turns true at 5000; onFinished follows the last progress call.
        assertEquals("2048/5000", await());
        assertEquals("4096/5000", await());
        assertEquals("5000/5000 done", await());
        assertEquals("finished", await());
        // The server kept exactly the bytes written above, and the x-oss-meta entry from the
        // header map reached it as a request header.
        assertArrayEquals(bytes, server.uploaded("log.zip"));
        assertEquals("log", server.next(1).getHeader("x-oss-meta"));

        // The same listener is reused; the first put's "finished" was already removed by await, so
        // any "finished" now could only come from this second put.
        upload.reqUrl = server.url("/status/403");
        IKNetworkManager.getInstance().putAsyncHttp(upload, headers, listener);
        // A 403 makes the put fail with 1002, and onFinished must not run for it.
        DartCalls.waitUntil(() -> results.contains(1002), "a refused put did not fail");
        assertFalse(results.contains("finished"));
    }
}
