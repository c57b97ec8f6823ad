package com.peldanex.pag;

import static com.talrivan.cupid.ShellApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PAG plug-in's rules: texture ids, load failures and the event stream. */
@RunWith(RobolectricTestRunner.class)
public class PagAnimPluginTest {
    private static final String METHOD = "anim/pag/method";
    private static final String EVENT = "anim/pag/event";
    private FlutterEngine engine;
    private DartExecutor dart;

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new PagAnimPlugin());
        dart = engine.getDartExecutor();
    }

    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (DartExecutor.ToDart t : DartCalls.sentOn(dart, EVENT)) {
            Map<?, ?> e = (Map<?, ?>) t.payload;
            out.add(e.get("texture_id") + ":" + e.get("type"));
        }
        return out;
    }

    @Test
    public void anUnknownOrReleasedTextureIsAnError() {
        String id = (String) DartCalls.call(dart, METHOD, "create_texture", args("width", 10.0, "height", 10.0));
        assertNull(DartCalls.call(dart, METHOD, "release", args("texture_id", id)));
        for (String unknown : new String[]{id, "99"}) {
            try {
                DartCalls.call(dart, METHOD, "stop", args("texture_id", unknown));
                fail("texture " + unknown + " answers");
            } catch (DartCalls.DartError e) {
                assertEquals("-1", e.code);
            }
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
    public void aTextIndexBelowZeroIsReportedAndTheFileStillPlays() throws Exception {
        File file = File.createTempFile("gift", ".pag");
        Files.write(file.toPath(), "PAG\u0001".getBytes("UTF-8"));
        dart.listen(EVENT, null);
        String id = (String) DartCalls.call(dart, METHOD, "create_texture", args("width", 10.0, "height", 10.0));
        DartCalls.call(dart, METHOD, "play_file", args("texture_id", id, "path", file.getPath(),
                "text_config", Collections.singletonList(args("index", -1, "text", "Hi"))));
        DartCalls.waitUntil(() -> DartCalls.sentOn(dart, EVENT).size() >= 2, "the file did not play");
        assertEquals(id + ":anim_err", events().get(0));
    }

    @Test
    public void detachingBeforeDartListensEndsNoStream() {
        engine.getPlugins().remove(PagAnimPlugin.class);
        assertTrue(DartCalls.sentOn(dart, EVENT).isEmpty());
    }
}
