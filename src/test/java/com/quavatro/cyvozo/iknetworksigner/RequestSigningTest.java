/*
 * Checks the request signer on IKNetworkManager's client after NetworkAppStart. GET and POST
 * requests to the test server carry a signature that the server accepts, and sign_from=android is
 * appended to their query. PUT requests, and requests that already carry another sign_from, go out
 * without Authorization and Client-TimeStamp headers. A second server holding a different token
 * rejects the same signature with dm_error 403. Each step takes its own request with
 * server.next(1), so the steps must stay in this order.
 */
package com.quavatro.cyvozo.iknetworksigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quavatro.cyvozo.network.NetworkAppStart;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.wellara.core.network.IKNetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    /**
     * Executes the call synchronously and parses the body as JSON; try-with-resources closes the
     * response.
     */
    private static JSONObject call(OkHttpClient client, Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    @Test
    public void getAndPostAreSignedWithTheManifestKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkServer server = new NetworkServer(app.getPackageName(), "rolin", "rolin-sign-token");
        NetworkAppStart.start(server);
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"a\":1}");

        JSONObject get = call(client, new Request.Builder().url(server.url("/api/x?b=2")).build());
        assertEquals(0, get.getInt("dm_error")); // the server checked the signature
        // The query must match exactly: the caller's b=2 comes first, then the added
        // sign_from=android.
        assertEquals("b=2&sign_from=android", server.next(1).getRequestUrl().encodedQuery());
        JSONObject post = call(client, new Request.Builder().url(server.url("/api/x")).post(body).build());
        assertEquals(true, post.getBoolean("signed"));
        assertEquals(0, post.getInt("dm_error"));
        // Discards the recorded POST, so that the loop below reads only the two unsigned requests.
        server.next(1);

        // PUT, and a sign_from of someone else, go out unsigned
        call(client, new Request.Builder().url(server.url("/api/x")).put(body).build());
        // A sign_from already set to ios is left as it is, and the request goes unsigned.
        call(client, new Request.Builder().url(server.url("/api/x?sign_from=ios")).build());
        for (int i = 0; i < 2; i++) {
            RecordedRequest unsigned = server.next(1);
            assertNull(unsigned.getHeader("Authorization"));
            assertNull(unsigned.getHeader("Client-TimeStamp"));
        }
        server.shutdown();

        // a server holding another secret refuses the signature
        NetworkServer other = new NetworkServer(app.getPackageName(), "rolin", "another-token");
        // The client still signs with the keys from the app start, so the server holding
        // another-token reports 403 in dm_error.
        assertEquals(403, call(client, new Request.Builder().url(other.url("/api/x")).post(body).build()).getInt("dm_error"));
        other.shutdown();
    }
}
