package com.quavatro.cyvozo.ikdnsoptimize;

import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.network.NetworkAppStart;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.FetchCallback;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a JVM of its own: the time config manager is started before the DNS optimizer's init. */
@RunWith(RobolectricTestRunner.class)
public class DnsTimeConfigElsewhereTest {

    @Test
    public void aTimeConfigManagerStartedByAnotherModuleStillSteersDns() throws Exception {
        NetworkServer server = new NetworkServer("com.xunyi.rolin", "rolin", "rolin-sign-token");
        server.serveHost("svc.test", "127.0.0.1");
        // Initialising here, ahead of NetworkAppStart.start, is the case under test.
        AHTimeConfigManager.getInstance().init(RuntimeEnvironment.getApplication(), server.url(NetworkServer.TIME_CONFIG_PATH));
        NetworkAppStart.start(server);
        // Both callbacks are empty: the refresh only triggers a fetch, and its effect is read from
        // the ping helper below.
        AHTimeConfigManager.getInstance().refreshImmediately(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig config) {
            }

            @Override
            public void onFailed(int code, String msg, Throwable e) {
            }
        });
        DartCalls.waitUntil(() -> AppPingHelper.getInstance().isSelectedHostIp("svc.test", "127.0.0.1"), "svc.test was not pinged");
        server.shutdown();
    }
}
