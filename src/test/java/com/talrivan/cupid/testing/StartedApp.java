package com.talrivan.cupid.testing;

import com.talrivan.cupid.RlLauncher;
import com.talrivan.cupid.utils.RlPrivacyUtils;

import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

/** The app started with the user's consent, and an engine carrying the plug-ins the app registers. */
public final class StartedApp {
    private StartedApp() {
    }

    public static FlutterEngine start() {
        RlPrivacyUtils.setAgreed();
        RlLauncher.onAppCreate();
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        return engine;
    }
}
