package com.quavatro.cyvozo.network;

import android.app.Activity;
import android.app.Application;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.network.server.NetworkServer;
import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.cupid.RlLauncher;
import com.talrivan.cupid.utils.RlPrivacyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as it starts once the user has agreed, its time config at the server. */
public final class NetworkAppStart {
    private NetworkAppStart() {
    }

    /** Returns once the time config has come, the server's queue of requests drained. */
    public static Application start(NetworkServer server) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.ofString("network.time_config_url", "").set(server.url(NetworkServer.TIME_CONFIG_PATH));
        // area C's AtomComponent does this at the start once it is in the build
        AtomManager.getInstance().initAtom(app);
        RlPrivacyUtils.setAgreed();
        RlLauncher.onAppCreate();
        // an activity in the foreground, as the launcher activity is
        Robolectric.buildActivity(Activity.class).setup();
        DartCalls.waitUntil(() -> AHTimeConfigManager.getInstance().getTimeConfig() != null, "no time config");
        while (server.next(0) != null) {
        }
        return app;
    }
}
