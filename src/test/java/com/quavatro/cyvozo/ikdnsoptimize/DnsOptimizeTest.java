package com.quavatro.cyvozo.ikdnsoptimize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.talrivan.cupid.testing.DartCalls;
import com.wellara.core.network.IKNetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DnsOptimizeTest {

    @Test
    public void timeConfigSteersAHostToItsPingedIp() throws Exception {
        NetworkServer server = new NetworkServer("com.xunyi.rolin", "rolin", "rolin-sign-token");
        server.serveHost("svc.test", "127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        AtomManager.getInstance().initAtom(app);
        IKLifecycleMonitor.getInstance().init(app);
        IKNetworkManager.getInstance().init(app);
        OkHttpClient client = InKeDnsOptimize.build(app, new OkHttpClient.Builder(), () -> server.url(NetworkServer.TIME_CONFIG_PATH));
        Robolectric.buildActivity(Activity.class).setup();

        DartCalls.waitUntil(() -> AppPingHelper.getInstance().isSelectedHostIp("svc.test", "127.0.0.1"), "svc.test was not pinged");
        assertEquals(0, AHTimeConfigManager.getInstance().getTimeConfig().dm_error);
        try (Response response = client.newCall(new Request.Builder().url("http://svc.test:" + server.port() + "/echo").build()).execute()) {
            JSONObject echo = new JSONObject(response.body().string());
            assertEquals("svc.test:" + server.port(), echo.getJSONObject("headers").getString("host"));
        }
        assertEquals(1, IkNetQualityEvaluator.getInstance().getHttpRttReports().size());
        server.shutdown();
    }
}
