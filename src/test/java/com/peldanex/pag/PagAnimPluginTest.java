package com.peldanex.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagAnimPluginTest {
    private static final String METHOD = "anim/pag/method";
    private static final String EVENT = "anim/pag/event";
    private FlutterEngine engine;
    private DartExecutor dart;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        engine = new FlutterEngine(context, null, false);
        engine.getPlugins().add(new PagAnimPlugin());
        dart = engine.getDartExecutor();
    }

    private String pagFile() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gift.pag");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PAG\u0001 stand-in".getBytes("UTF-8"));
        }
        return file.getAbsolutePath();
    }

    private Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (DartExecutor.ToDart t : DartCalls.sentOn(dart, EVENT)) {
            Map<?, ?> e = (Map<?, ?>) t.payload;
            out.add(e.get("texture_id") + ":" + (e.containsKey("event") ? e.get("event") : e.get("type")));
        }
        return out;
    }

    @Test
    public void playsAFileOnATextureAndReportsItsStatusUntilReleased() throws IOException {
        dart.listen(EVENT, null);
        // Width and height as Dart ints.
        String id = (String) DartCalls.call(dart, METHOD, "create_texture", args("width", 300, "height", 200));
        Map<String, Object> text = args("index", 0, "text", "Hi");
        assertNull(DartCalls.call(dart, METHOD, "play_file",
                args("texture_id", id, "path", pagFile(), "repeat_count", 0, "text_config", Arrays.asList(text))));
        DartCalls.waitUntil(() -> events().contains(id + ":onAnimationStart"), "not started");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        List<String> events = events();
        assertEquals(id + ":anim_err", events.get(0));
        assertTrue(events.toString(), events.contains(id + ":onAnimationUpdate"));
        assertEquals(id + ":onAnimationEnd", events.get(events.size() - 1));

        assertNull(DartCalls.call(dart, METHOD, "release", args("texture_id", id)));
        assertFalse(engine.getRenderer().hasTexture(Long.parseLong(id)));
        try {
            DartCalls.call(dart, METHOD, "stop", args("texture_id", id));
            fail("released texture still answers");
        } catch (DartCalls.DartError e) {
            assertEquals("-1", e.code);
        }
    }

    @Test
    public void aTextureMadeBeforeDartListensReportsOnceItListens() {
        String id = (String) DartCalls.call(dart, METHOD, "create_texture", args("width", 10.0, "height", 10.0));
        dart.listen(EVENT, null);
        DartCalls.call(dart, METHOD, "play_file", args("texture_id", id, "path", "/no/such.pag"));
        DartCalls.waitUntil(() -> events().contains(id + ":anim_err"), "load failure not reported");
        engine.getPlugins().remove(PagAnimPlugin.class);
        assertEquals("end", dart.sentToDart().get(dart.sentToDart().size() - 1).kind);
    }

    @Test
    public void detachingBeforeDartListensEndsNoStream() {
        engine.getPlugins().remove(PagAnimPlugin.class);
        assertTrue(DartCalls.sentOn(dart, EVENT).isEmpty());
    }
}
