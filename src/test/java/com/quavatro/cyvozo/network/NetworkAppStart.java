package com.quavatro.cyvozo.network;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;

import org.robolectric.RuntimeEnvironment;

/** Starts the app as its user does, its time config at the server. */
public final class NetworkAppStart {
    private NetworkAppStart() {
    }

    /** Returns once the time config has come, the server's queue of requests drained. */
    public static Application start(NetworkServer server) throws InterruptedException {
        PreferenceStore.ofString("network.time_config_url", "").set(server.url(NetworkServer.TIME_CONFIG_PATH));
        ShellApp.start();
        DartCalls.waitUntil(() -> AHTimeConfigManager.getInstance().getTimeConfig() != null, "no time config");
        while (server.next(0) != null) {
        }
        return RuntimeEnvironment.getApplication();
    }
}
