/*
 * Runs the app under Robolectric and plays the Dart side of it from a calls file. Server
 * replacements are started first, so the preference values they set exist before the launcher
 * activity is set up. Then the consent dialog is confirmed, started activities are followed, and
 * each calls line goes to the cached Flutter engine's DartExecutor. After every line, any newly
 * started activities are followed and any new messages sent to Dart are printed. The fields are
 * shared state: servers feeds substitute, current is the screen that tap searches, and printed
 * remembers how many messages to Dart have already been printed.
 */
package com.talrivan.cupid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talrivan.cupid.testing.DartCalls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * The start example: starts the app under Robolectric as Android starts it (the Application, the
 * launcher activity, the privacy consent, the activities it starts) and plays the Dart side from a
 * calls file, one line each:
 *   channel method {json arguments}   a method call, its reply printed
 *   listen channel [{json}]           Dart listens on an event channel
 *   cancel channel                    Dart stops listening
 *   tap view_id_name                  taps a view of the current screen
 *   wait ms                           lets the app work (the main looper and its clock run)
 * ${name} in a line is replaced by the address of a server replacement started here. Everything
 * the app sends to Dart is printed as "  <- ...".
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Server name to address, filled by startServers and read by substitute. Insertion order is
     * kept, so replacements happen in the order the servers were named; "${network}" never matches
     * inside "${network_host}" because of the closing brace.
     */
    private final Map<String, String> servers = new LinkedHashMap<>();
    /**
     * The activity started last, replaced by followStartedActivities each time a new one starts.
     */
    private Activity current;
    /**
     * Count of sentToDart entries already printed, so each message is printed once across all
     * lines.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        ShellApp.createProviders();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("start " + launch.getComponent().getClassName());
        // The launch intent is resolved from the package manager, so the launcher activity
        // declared by the app is the one that starts.
        current = start(launch);
        // The consent dialog is only looked for as the latest dialog; if it is showing, its
        // btn_confirm view is found by resource name and clicked.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("consent: confirm");
            consent.findViewById(app.getResources().getIdentifier("btn_confirm", "id", app.getPackageName())).performClick();
        }
        // Catches activities started during launch or by the consent click before any calls line
        // runs.
        followStartedActivities();
        // The engine is looked up only after launch and consent, from the cache under this id.
        DartExecutor dart = FlutterEngineCache.getInstance().get("com.talrivan.cupid_engine").getDartExecutor();
        // The file comes from the "calls" system property, with examples/calls.txt as the default.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8)) {
            // Lines are trimmed before substitution; empty lines and lines starting with "#" are
            // then skipped.
            line = substitute(line.trim());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three parts, so JSON with spaces stays whole. For example,
            // `listen events {"a": 1}` gives "listen", "events" and `{"a": 1}`.
            String[] parts = line.split("\\s+", 3);
            // Any first word other than the four commands is taken as a channel name, with
            // parts[1] as the method.
            switch (parts[0]) {
                case "listen":
                    dart.listen(parts[1], parts.length > 2 ? json(parts[2]) : null);
                    break;
                case "cancel":
                    dart.cancel(parts[1], null);
                    break;
                case "tap":
                    View view = current.findViewById(app.getResources().getIdentifier(parts[1], "id", app.getPackageName()));
                    view.performClick();
                    break;
                case "wait":
                    // The app's timers run on the main looper's clock and its workers on real
                    // time: both move on together.
                    for (long waited = 0; waited < Long.parseLong(parts[1]); waited += 10) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                        Thread.sleep(10);
                    }
                    break;
                default:
                    try {
                        // A DartError is printed with its message and details, and the run goes on
                        // with the next line.
                        Object reply = DartCalls.call(dart, parts[0], parts[1], parts.length > 2 ? json(parts[2]) : null);
                        System.out.println("  reply " + reply);
                    } catch (DartCalls.DartError e) {
                        System.out.println("  error " + e.getMessage() + " " + e.details);
                    }
            }
            // Runs after every line, so a tap or call that starts an activity makes it current
            // before the next line.
            followStartedActivities();
            printSent(dart);
        }
    }

    /** Starts the server replacements (stubs/servers) and names their addresses for ${name}. */
    private void startServers() throws Exception {
        // network
        Application app = RuntimeEnvironment.getApplication();
        // The network server gets the package name and the app id and token from the app's
        // resources.
        com.quavatro.cyvozo.network.server.NetworkServer network = new com.quavatro.cyvozo.network.server.NetworkServer(
                app.getPackageName(), app.getString(R.string.ik_appid), app.getString(R.string.ik_token));
        // The host used in network_host below is served here, with the same port as the server.
        network.serveHost("api.rolin.test", "127.0.0.1");
        servers.put("network", network.url(""));
        servers.put("network_host", "http://api.rolin.test:" + network.port());
        // Points the app's time config URL preference at this server's TIME_CONFIG_PATH.
        com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString("network.time_config_url", "")
                .set(network.url(com.quavatro.cyvozo.network.server.NetworkServer.TIME_CONFIG_PATH));

        // long connection and components
        com.wellara.conn.server.ConnServer conn = new com.wellara.conn.server.ConnServer();
        // Registers the connection server's public key with the app's RSA manager, under the
        // server's PUBLIC_ID.
        new com.wellara.conn.core.rsa.InKeRsaManager(app).setPublicKey(
                new com.wellara.conn.core.crypto.RsaKey(com.wellara.conn.server.ConnServer.PUBLIC_ID, conn.publicKey()));
        servers.put("conn_host", conn.httpHost());

        // tracking, logs, uploads
        com.talrivan.servers.CollectorServer collector = new com.talrivan.servers.CollectorServer();
        com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString("tracker.upload_url", "").set(collector.url());
        // The upload token server is built on an object storage replacement, and its URL is stored
        // both for ${upload_token} and in the app preference.
        com.talrivan.servers.UploadTokenServer tokens = new com.talrivan.servers.UploadTokenServer(new com.talrivan.servers.ObjectStorageServer());
        com.talrivan.servers.LogTaskServer logTasks = new com.talrivan.servers.LogTaskServer();
        servers.put("upload_token", tokens.url());
        com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString("network.upload_token_url", "").set(tokens.url());
        servers.put("log_status", logTasks.statusUrl());
        servers.put("log_result", logTasks.resultUrl());

        // push
        com.talrivan.servers.PushRegisterServer push = new com.talrivan.servers.PushRegisterServer();
        servers.put("push", push.domain());
        // The push domain is stored under the app's own preference key, RlPushConfig.DOMAIN_KEY.
        com.quavatro.cyvozo.base.utils.io.PreferenceStore.ofString(com.talrivan.cupid.push.RlPushConfig.DOMAIN_KEY, "").set(push.domain());
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through creation to resumed and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void followStartedActivities() throws ClassNotFoundException {
        Intent next;
        // The application's queue is drained first, then the current activity's. Because current
        // changes inside the loop, the new activity's queue is checked on the next pass, until
        // neither queue has any intents left.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (next = shadowOf(current).getNextStartedActivity()) != null) {
            // An implicit intent has no component to build, so it is only printed.
            if (next.getComponent() == null) {
                System.out.println("  started " + next);
                continue;
            }
            System.out.println("  started " + next.getComponent().getClassName());
            current = start(next);
        }
    }

    private void printSent(DartExecutor dart) {
        List<DartExecutor.ToDart> sent = dart.sentToDart();
        // Starts at printed, so only messages added since the last call are printed.
        for (; printed < sent.size(); printed++) {
            System.out.println("  <- " + sent.get(printed));
        }
    }

    /**
     * Replaces every "${key}" for each known server; names with no server are left as written.
     */
    private String substitute(String line) {
        for (Map.Entry<String, String> e : servers.entrySet()) {
            line = line.replace("${" + e.getKey() + "}", e.getValue());
        }
        return line;
    }

    private static Object json(String text) throws Exception {
        // nextValue parses only the first JSON value in the text; anything after it is ignored.
        return plain(new JSONTokener(text).nextValue());
    }

    /**
     * Turns parsed JSON into plain maps and lists, recursively, for the Dart call arguments.
     * JSONObject.NULL becomes null; strings, numbers and booleans pass through unchanged. For
     * example, `{"a":[1,null]}` becomes a HashMap whose "a" is an ArrayList of 1 and null.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
