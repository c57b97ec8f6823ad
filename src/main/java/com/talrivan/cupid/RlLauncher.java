package com.talrivan.cupid;

import android.app.Application;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.ikdnsoptimize.InKeDnsOptimize;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.sign.TrackerSigner;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.inke.base.track.DefaultTrackDataFactory;
import com.quavatro.inke.base.track.Tracker;
import com.talrivan.cupid.flutter.RlFlutterEngineManager;
import com.talrivan.cupid.push.RlPushConfig;
import com.talrivan.cupid.utils.RlComponentInstaller;
import com.talrivan.cupid.utils.RlPrivacyUtils;
import com.talrivan.cupid.utils.ShuzilmAgentProxy;
import com.talrivan.cupid.utils.Tracer;
import com.talrivan.logger.storage.StorageUtils;
import com.talrivan.network.talrivan_network.FlutterHttp;
import com.talrivan.network.talrivan_network.TalrivanNetworkPlugin;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.inke_data_analytics.FlutterTrackUploader;

import java.util.concurrent.TimeUnit;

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
        // app shell
        CupidConfig.init(app);
    }

    private static void startAfterConsent(Application app) {
        // shared base
        // The atom (app id, device) goes with every request, the first time-config fetch among them.
        AtomManager.getInstance().initAtom(app);

        // network
        // The settings "network.time_config_url" and "network.upload_token_url" hold the addresses
        // of the time config (it carries the DNS settings) and of the upload token service.
        IKNetworkManager.getInstance().init(app);
        IkNetQualityEvaluator.getInstance().init(app);
        OkHttpClientManager.init(InKeDnsOptimize.build(app,
                FlutterHttp.DEFAULT_CIENT_BUILDER_SUPPLIER.get(),
                () -> PreferenceStore.ofString("network.time_config_url", "").get()), app);
        TalrivanNetworkPlugin.init(app, new UploadConfig() {
            @Override
            public String getBizName() {
                return AtomManager.getInstance().getAtomModel().getAppId();
            }

            @Override
            public String getTokenUrl() {
                return PreferenceStore.ofString("network.upload_token_url", "").get();
            }

            @Override
            public String getUid() {
                return AtomManager.getInstance().getAtomModel().getUid();
            }
        });

        // long connection and components
        RlComponentInstaller.getInstance().install(app, "rl_components.json");

        // tracking, logs, uploads
        IKLog.getLoggerConfig().logPath = StorageUtils.getLogPath();
        // The setting "tracker.upload_url" holds the collector's address; without it the address is
        // the one RlTrackerArgumentsManager holds for the environment.
        final PreferenceStore.StringStore trackerUploadUrl =
                PreferenceStore.ofString("tracker.upload_url", "");
        final RlTrackerArgumentsManager trackerArguments = RlTrackerArgumentsManager.getInstance();
        Trackers.getInstance().init(app, new TrackerConfig() {
            @Override
            public String getUploadUrl() {
                String url = trackerUploadUrl.get();
                if (!TextUtils.isEmpty(url)) {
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
        Tracker.init(new FlutterTrackUploader(),
                new DefaultTrackDataFactory(() -> "", () -> {
                    try {
                        return Integer.parseInt(trackerArguments.getUid(app));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }, () -> Trackers.getInstance().getTrackerConfig().getLogId(),
                        data -> TrackerSigner.makeSignature(Long.parseLong(data.when), data.userId, data.eventId)),
                TimeUnit.SECONDS.toMillis(10));

        // push
        // The setting "push_api_domain" (RlPushConfig.DOMAIN_KEY) holds the push server's address.
        PushFacade.getInstance().init(app, new RlPushConfig(app));

        // media

        // app shell (the Flutter engine last: its plug-ins use what the parts above set up)
        ShuzilmAgentProxy shuzilm = new ShuzilmAgentProxy();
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
        RlFlutterEngineManager.getInstance().setupFlutterEngine(app);
    }
}
