package com.talrivan.cupid;

import android.app.Application;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.talrivan.cupid.utils.RlPrivacyUtils;
import com.talrivan.cupid.utils.Tracer;

/**
 * The app's own start-up. RlApplication calls it when the process starts, and LauncherActivity
 * calls it again once the user has agreed to the privacy terms: what needs no consent runs on the
 * first call, the rest once consent is given. Each part runs once.
 */
public final class RlLauncher {
    private static boolean sStarted;
    private static boolean sAgreedStarted;

    private RlLauncher() {
    }

    public static synchronized void onAppCreate() {
        Tracer.methodIn("CupidLauncher:onAppCreate");
        try {
            Application app = GlobalContext.getApplication();
            if (!sStarted) {
                sStarted = true;
                startWithoutConsent(app);
            }
            if (RlPrivacyUtils.isAgreed() && !sAgreedStarted) {
                sAgreedStarted = true;
                startAfterConsent(app);
            }
        } finally {
            Tracer.methodOut();
        }
    }

    private static void startWithoutConsent(Application app) {
        // area A: app shell
    }

    private static void startAfterConsent(Application app) {
        // shared base

        // area B: network

        // area C: long connection and components
        com.talrivan.cupid.utils.RlComponentInstaller.getInstance().install(app, "rl_components.json");

        // area D: tracking, logs, uploads

        // area E: push

        // area E: media

        // area A: app shell (the Flutter engine last: its plug-ins use what the parts above set up)
    }
}
