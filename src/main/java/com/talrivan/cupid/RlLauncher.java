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
        CupidConfig.init(app);
    }

    private static void startAfterConsent(Application app) {
        // shared base

        // area B: network
        // The settings "network.time_config_url" and "network.upload_token_url" hold the addresses
        // of the time config (it carries the DNS settings) and of the upload token service.
        com.wellara.core.network.IKNetworkManager.getInstance().init(app);
        com.quavatro.iknetevaluator.IkNetQualityEvaluator.getInstance().init(app);
        com.quavatro.cyvozo.network.http.OkHttpClientManager.init(com.quavatro.cyvozo.ikdnsoptimize.InKeDnsOptimize.build(app,
                com.talrivan.network.talrivan_network.FlutterHttp.DEFAULT_CIENT_BUILDER_SUPPLIER.get(),
                () -> com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString("network.time_config_url", "").get()), app);
        com.talrivan.network.talrivan_network.TalrivanNetworkPlugin.init(app, new com.quavatro.cyvozo.file.upload.manager.UploadConfig() {
            @Override
            public String getBizName() {
                return com.quavatro.cyvozo.atom.AtomManager.getInstance().getAtomModel().getAppId();
            }

            @Override
            public String getTokenUrl() {
                return com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString("network.upload_token_url", "").get();
            }

            @Override
            public String getUid() {
                return com.quavatro.cyvozo.atom.AtomManager.getInstance().getAtomModel().getUid();
            }
        });

        // area C: long connection and components
        com.talrivan.cupid.utils.RlComponentInstaller.getInstance().install(app, "rl_components.json");

        // area D: tracking, logs, uploads
        com.quavatro.cyvozo.logger.IKLog.getLoggerConfig().logPath = com.talrivan.logger.storage.StorageUtils.getLogPath();
        // The setting "tracker.upload_url" holds the collector's address; without it the address is
        // the one RlTrackerArgumentsManager holds for the environment.
        final com.quavatro.cyvozo.base.utils.io.PreferenceStore.StringStore trackerUploadUrl =
                com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString("tracker.upload_url", "");
        final RlTrackerArgumentsManager trackerArguments = RlTrackerArgumentsManager.getInstance();
        com.quavatro.cyvozo.tracker.Trackers.getInstance().init(app, new com.quavatro.cyvozo.tracker.TrackerConfig() {
            @Override
            public String getUploadUrl() {
                String url = trackerUploadUrl.get();
                if (!android.text.TextUtils.isEmpty(url)) {
                    return url;
                }
                return CupidConfig.isTestEnv() ? RlTrackerArgumentsManager.TEST_MAIDIAN_LOG_UPLOAD : RlTrackerArgumentsManager.MAIDIAN_LOG_UPLOAD;
            }

            @Override
            public String getCv() {
                return trackerArguments.getCv(app);
            }

            @Override
            public String getUid() {
                return trackerArguments.getUid(app);
            }

            @Override
            public String getLc() {
                return trackerArguments.getChannel(app);
            }

            @Override
            public String getDevi() {
                return trackerArguments.getDevi(app);
            }

            @Override
            public String getSmid() {
                return trackerArguments.getSmid();
            }

            @Override
            public String getOaid() {
                return trackerArguments.getOaid();
            }
        });
        com.quavatro.inke.base.track.Tracker.init(new com.wellara.inke_data_analytics.FlutterTrackUploader(),
                new com.quavatro.inke.base.track.DefaultTrackDataFactory(() -> "", () -> {
                    try {
                        return Integer.parseInt(trackerArguments.getUid(app));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }, () -> com.quavatro.cyvozo.tracker.Trackers.getInstance().getTrackerConfig().getLogId(),
                        data -> com.quavatro.cyvozo.tracker.sign.TrackerSigner.makeSignature(Long.parseLong(data.when), data.userId, data.eventId)),
                java.util.concurrent.TimeUnit.SECONDS.toMillis(10));

        // area E: push
        // The setting "push_api_domain" (RlPushConfig.DOMAIN_KEY) holds the push server's address.
        com.quavatro.ikpush.PushFacade.getInstance().init(app, new com.talrivan.cupid.push.RlPushConfig(app));

        // area E: media

        // area A: app shell (the Flutter engine last: its plug-ins use what the parts above set up)
        com.talrivan.cupid.utils.ShuzilmAgentProxy shuzilm = new com.talrivan.cupid.utils.ShuzilmAgentProxy();
        // The agent hands on each id as a (key, value) pair: ("smid", id) or ("oaid", id).
        shuzilm.initShzilm(app, (key, value) -> {
            if ("smid".equals(key)) {
                RlTrackerArgumentsManager.getInstance().setSmid(value);
            } else if ("oaid".equals(key)) {
                RlTrackerArgumentsManager.getInstance().setOaid(value);
            }
        });
        shuzilm.fetchSmid(app, RlTrackerArgumentsManager.getInstance().getChannel(app));
        shuzilm.fetchOaid(app);
        com.talrivan.cupid.flutter.RlFlutterEngineManager.getInstance().setupFlutterEngine(app);
    }
}
