/*
 * Checks end to end, under Robolectric, that a time config from the test server makes the DNS
 * optimizer pick the served IP for svc.test. It also checks that the OkHttp client then reaches
 * that host, and that time config refreshes follow both an explicit request and a connectivity
 * broadcast. The one test starts the app through NetworkAppStart and waits on AppPingHelper's
 * selection. Before each step it drains the server's request queue, so that server.next returns
 * only that step's requests. The connectivity checks depend on the explicit refresh just before
 * them, which starts the 5 s window.
 */
package com.quavatro.cyvozo.ikdnsoptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.NetworkAppStart;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.FetchCallback;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.talrivan.cupid.testing.DartCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DnsOptimizeTest {

    @Test
    public void timeConfigSteersAHostToItsPingedIp() throws Exception {
        NetworkServer server = new NetworkServer("com.xunyi.rolin", "rolin", "rolin-sign-token");
        // Maps svc.test to the loopback address, which the ping wait below expects to be selected.
        server.serveHost("svc.test", "127.0.0.1");
        NetworkAppStart.start(server);
        OkHttpClient client = OkHttpClientManager.getClient();

        DartCalls.waitUntil(() -> AppPingHelper.getInstance().isSelectedHostIp("svc.test", "127.0.0.1"), "svc.test was not pinged");
        assertEquals(0, AHTimeConfigManager.getInstance().getTimeConfig().dm_error);
        // The request reaches the local server, while the echoed host header still names svc.test
        // with the port, because the URL keeps the hostname.
        try (Response response = client.newCall(new Request.Builder().url("http://svc.test:" + server.port() + "/echo").build()).execute()) {
            JSONObject echo = new JSONObject(response.body().string());
            assertEquals("svc.test:" + server.port(), echo.getJSONObject("headers").getString("host"));
        }
        // At this point the test expects the quality evaluator to hold exactly one HTTP RTT
        // report.
        assertEquals(1, IkNetQualityEvaluator.getInstance().getHttpRttReports().size());

        // a refresh asked for goes to the server at once, with the atom params
        List<TimeConfig> refreshed = new ArrayList<>();
        // Empties the recorded requests with a zero wait, so that next(1) below sees the refresh
        // and not earlier traffic.
        while (server.next(0) != null) {
        }
        // onFailed is left empty, so a failed refresh shows up only as the wait below timing out.
        AHTimeConfigManager.getInstance().refreshImmediately(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig config) {
                refreshed.add(config);
            }

            @Override
            public void onFailed(int code, String msg, Throwable e) {
            }
        });
        DartCalls.waitUntil(() -> refreshed.size() == 1, "no refresh");
        // The refresh request must carry the app id the server was built with as its ik_appid
        // query value.
        assertEquals("rolin", server.next(1).getRequestUrl().queryParameter("ik_appid"));
        // The refreshed config lists svc.test first among its httpdns hostnames, as registered by
        // serveHost.
        assertEquals("svc.test", refreshed.get(0).httpdns_hostnames.get(0).hostname);

        // a connectivity change refreshes too, but not within 5 s of the last refresh
        Application app = RuntimeEnvironment.getApplication();
        // This broadcast comes well within 5 s of the explicit refresh, so no request may reach
        // the server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the pending main-looper work so that the broadcast has been handled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.next(1));
        // Sleeping the full 5 s moves past the window, so the second broadcast must fetch the time
        // config path.
        Thread.sleep(5000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkServer.TIME_CONFIG_PATH, server.next(5).getRequestUrl().encodedPath());
        server.shutdown();
    }
}
