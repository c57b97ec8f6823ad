package com.quavatro.ikpush;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huawei.hms.push.HmsMessageService;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.talrivan.servers.PushRegisterServer;
import com.talrivan.cupid.RlLauncher;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.push.RlPushConfig;
import com.talrivan.cupid.utils.RlPrivacyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Starts the app as a user who agreed to the privacy terms, with push pointed at a local server. */
public final class PushAppTesting {
    private PushAppTesting() {
    }

    /** The push-registration server, set as the app's push domain. */
    public static PushRegisterServer server() throws IOException {
        PushRegisterServer server = new PushRegisterServer();
        PreferenceStore.ofString(RlPushConfig.DOMAIN_KEY, "").set(server.domain());
        return server;
    }

    /** Consent as LauncherActivity gives it: the start-up then sets up push and the engine. */
    public static DartExecutor startApp() {
        RlPrivacyUtils.setAgreed();
        RlLauncher.onAppCreate();
        return ShellApp.dart();
    }

    /** As Android hands a push service's broadcast on: to each receiver the manifest names for it. */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
        assertFalse("no receiver for " + intent, receivers.isEmpty());
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /** As Android runs a push service's start request: in the service the manifest names for it. */
    public static void startService(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0);
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The Huawei push service hands the app a token or a data message. */
    public static void huaweiDelivers(String extra, String value) throws Exception {
        startService(new Intent(HmsMessageService.ACTION).putExtra(extra, value));
    }
}
