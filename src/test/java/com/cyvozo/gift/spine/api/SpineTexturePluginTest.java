/*
 * Drives the Spine texture plug-in on a bare Flutter engine and reads back what it sends to Dart.
 * setUp registers only this plug-in and starts a local MockWebServer. create attaches an activity
 * before calling "create" and returns the view id. play then passes that id with a local "path" or
 * a remote "url". completed runs the main looper until enough animationDidComplete messages
 * arrive, so the order and outcome of playback are read from those messages.
 */
package com.cyvozo.gift.spine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quavatro.cyvozo.base.utils.GlobalContext;
import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Spine plug-in's rules: gifts play in turn, a bundleless download ends with err1, no activity. */
@RunWith(RobolectricTestRunner.class)
public class SpineTexturePluginTest {
    /**
     * Written as config.json into each cached bundle and into any zip entry named ...config.json;
     * it holds two texHead entries whose frame sizes are strings.
     */
    static final String CONFIG = "{\"param\":[{\"texHead\":["
            + "{\"id\":\"head_1\",\"boneName\":\"anchor\",\"spineName\":\"gift\",\"frame\":{\"w\":\"80\",\"h\":\"80\"}},"
            + "{\"id\":\"head_2\",\"boneName\":\"audience\",\"spineName\":\"gift\",\"frame\":{\"w\":\"60\",\"h\":\"x\"}}]}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Serves the zip for the url case; it is started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private FlutterEngine engine;
    private DartExecutor dart;

    @Before
    public void setUp() throws IOException {
        GlobalContext.setAppContext(app);
        // Port 0 lets the system pick a free loopback port; server.url later builds addresses from
        // it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // With false as the last argument, the engine registers no plug-ins itself, so only
        // SpineTexturePlugin answers on NAME.
        engine = new FlutterEngine(app, null, false);
        engine.getPlugins().add(new SpineTexturePlugin());
        dart = engine.getDartExecutor();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private int create() {
        // "create" needs an attached activity; createWithoutAnActivityIsAnError shows the
        // handleCreate error without one.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        Map<?, ?> created = (Map<?, ?>) DartCalls.call(dart, SpineTexturePlugin.NAME, "create", null);
        return ((Number) created.get("id")).intValue();
    }

    static void play(DartExecutor dart, int id, String key, String value) {
        Map<String, Object> args = new HashMap<>();
        args.put("id", id);
        args.put(key, value);
        // An empty-string reply means the call was accepted; failures later in playback arrive
        // only as completions.
        assertEquals("", DartCalls.call(dart, SpineTexturePlugin.NAME, "play", args));
    }

    static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Entries not ending in config.json get the bytes "spine", so zip("readme.txt")
                // makes a bundle with no config at all.
                zip.write((entry.endsWith("config.json") ? CONFIG : "spine").getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }

    /** The paths of animationDidComplete calls, once count have come (the renderer's clock runs). */
    static List<String> completed(DartExecutor dart, int count) {
        List<String> paths = new ArrayList<>();
        // A ten-second wall-clock cap ends the loop if completions stop; the caller's assertion
        // then fails on a shorter list.
        long end = System.currentTimeMillis() + 10_000;
        while (paths.size() < count && System.currentTimeMillis() < end) {
            // Advancing the paused main looper 100 ms per round is what lets the renderer's
            // scheduled work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The list is rebuilt from all messages sent so far, so earlier messages are not
            // counted twice.
            paths.clear();
            for (DartExecutor.ToDart t : DartCalls.sentOn(dart, SpineTexturePlugin.NAME)) {
                // Any other method on the channel fails the test.
                assertEquals("animationDidComplete", t.method);
                paths.add((String) ((Map<?, ?>) t.payload).get("path"));
            }
        }
        return paths;
    }

    /**
     * Both bundles play on one view id and complete in the order they were played, each reported
     * by its directory path. The third completion, for a zip holding only readme.txt, reports
     * "err1" instead of a path.
     */
    @Test
    public void giftsPlayInTurnAndABundlelessDownloadEndsWithErr1() throws IOException {
        int id = create();
        List<String> dirs = new ArrayList<>();
        for (String name : new String[]{"a_bundle", "b_bundle"}) {
            File dir = new File(app.getCacheDir(), name);
            dir.mkdirs();
            try (FileWriter out = new FileWriter(new File(dir, "config.json"))) {
                out.write(CONFIG);
            }
            dirs.add(dir.getPath());
            play(dart, id, "path", dir.getPath());
        }
        assertEquals(dirs, completed(dart, 2));

        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("readme.txt"))));
        play(dart, id, "url", server.url("/gifts/broken.zip").toString());
        assertEquals("err1", completed(dart, 3).get(2));
    }

    /**
     * No activity is attached here. A DartError with the expected code passes each step, while the
     * AssertionError thrown inside try escapes the catch and fails the test.
     */
    @Test
    public void createWithoutAnActivityIsAnError() {
        try {
            DartCalls.call(dart, SpineTexturePlugin.NAME, "create", null);
            throw new AssertionError("created without an activity");
        } catch (DartCalls.DartError e) {
            assertEquals("handleCreate", e.code);
        }
        try {
            DartCalls.call(dart, SpineTexturePlugin.NAME, "play", Collections.singletonMap("id", 5));
            throw new AssertionError("played an unknown id");
        } catch (DartCalls.DartError e) {
            assertEquals("handlePlay", e.code);
        }
    }
}
