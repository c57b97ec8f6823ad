/*
 * Drives log upload end to end against local servers: a log-task service, an upload-token service
 * backed by object storage, and a collector for tracking. A log line is written through the logger
 * channel first, and a fetch is ordered before init, so init's deferred status query must find it
 * and confirm it. After that, an explicit upload and a simulated shake each produce a zip that
 * holds the line. Progress and results are read back from what the app sent on the
 * inke_log_uploader_url channel.
 */
package com.wellara.inke_log_uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.CollectorServer;
import com.talrivan.servers.LogTaskServer;
import com.talrivan.servers.ObjectStorageServer;
import com.talrivan.servers.UploadTokenServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Job: Dart sets up the log upload with the log-task service's addresses and uploads the app's
 * logs (zip, token, signed PUT) with events on inke_log_uploader_url; a fetch the service orders
 * is found by the status query that init defers, uploaded and confirmed; a shake uploads them too.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadJobTest {

    @Test
    public void logsAreUploadedOnRequestAndOnOrder() throws Exception {
        CollectorServer collector = new CollectorServer();
        // Tracker uploads go to the collector, where the app_log_result event is looked for later.
        PreferenceStore.ofString("tracker.upload_url", "").set(collector.url());
        ObjectStorageServer storage = new ObjectStorageServer();
        // The token service is built on this storage server, and the test later fetches the
        // uploaded zips from URLs it serves.
        UploadTokenServer tokens = new UploadTokenServer(storage);
        LogTaskServer tasks = new LogTaskServer();
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();

        // Logged before any upload so that both zips can be searched for it; level 0 with tag dart
        // shows up in the zip as "D/dart: before upload".
        DartCalls.call(dart, "logger", "log", log("before upload"));
        // Starts listening on the event channel; events(dart) later reads what was sent on it.
        dart.listen("inke_log_uploader_url", null);
        Map<String, Object> init = new HashMap<>();
        init.put("bizName", "rolin");
        init.put("tokenUrl", tokens.url());
        init.put("queryStatusUrl", tasks.statusUrl());
        init.put("updateResultUrl", tasks.resultUrl());
        init.put("uid", "42");
        // Ordered before init, so the status query that init defers finds a pending fetch for
        // bizName rolin.
        tasks.order("rolin");
        assertEquals(true, DartCalls.call(dart, "inke_log_uploader", "init", init));
        // The ordered fetch is uploaded and confirmed once, after exactly one status query; the
        // confirmed result is the zip's URL.
        DartCalls.waitUntil(() -> tasks.results().size() == 1, "the ordered fetch was not confirmed");
        assertTrue(zipText(tasks.results().get(0)).contains("before upload"));
        assertEquals(1, tasks.queries());
        // The explicit upload takes no arguments; its events arrive on inke_log_uploader_url.
        DartCalls.call(dart, "inke_log_uploader", "upload", null);

        DartCalls.waitUntil(() -> events(dart).stream().anyMatch(e -> "result".equals(e.get("event"))), "no result event");
        List<Map<?, ?>> events = events(dart);
        // The first event is "start", the second-to-last reports progress 100, and the last is the
        // result that carries the zip's URL.
        assertEquals("start", events.get(0).get("event"));
        assertEquals(100, events.get(events.size() - 2).get("progress"));
        String url = (String) events.get(events.size() - 1).get("url");
        assertTrue(zipText(url).contains("D/dart: before upload"));
        // The upload's result is also tracked as app_log_result to the collector.
        DartCalls.waitUntil(() -> collector.events().stream().anyMatch(e -> "app_log_result".equals(e.eid())), "no app_log_result event");

        // A shake uploads the logs again.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow SensorManager before registerShake, so the shake
        // listener has a sensor to register on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DartCalls.call(dart, "inke_log_uploader", "registerShake", null);
        // A reading of 30 on x beside 9.8 on z counts as a shake here; a second result event shows
        // the logs were uploaded again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        DartCalls.waitUntil(() -> events(dart).stream().filter(e -> "result".equals(e.get("event"))).count() == 2, "a shake did not upload");
    }

    /**
     * Payloads sent on the event channel, in the order sent; each is a map with keys such as
     * event, progress and url.
     */
    private static List<Map<?, ?>> events(DartExecutor dart) {
        List<Map<?, ?>> events = new ArrayList<>();
        for (DartExecutor.ToDart sent : DartCalls.sentOn(dart, "inke_log_uploader_url")) {
            events.add((Map<?, ?>) sent.payload);
        }
        return events;
    }

    /**
     * Arguments for the logger channel's log call, as the zip's "D/dart:" line shows for level 0.
     */
    private static Map<String, Object> log(String line) {
        Map<String, Object> args = new HashMap<>();
        args.put("level", 0);
        args.put("tag", "dart");
        args.put("log", line);
        return args;
    }

    /** The text of every file in the zip the URL serves. */
    private static String zipText(String url) throws Exception {
        // Reads the whole zip over HTTP first, then joins each entry's text as UTF-8, so a search
        // finds a line in any file of the zip.
        byte[] zip;
        try (InputStream in = new URL(url).openStream()) {
            zip = in.readAllBytes();
        }
        StringBuilder text = new StringBuilder();
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            while (entries.getNextEntry() != null) {
                text.append(new String(entries.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }
}
