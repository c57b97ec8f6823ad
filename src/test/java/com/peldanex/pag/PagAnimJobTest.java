package com.peldanex.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.flutter.RlFlutterEngineManager;
import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PAG animation on a texture, through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class PagAnimJobTest {
    private static final String METHOD = "anim/pag/method";
    private static final String EVENT = "anim/pag/event";

    @Test
    public void aFileIsPlayedOnATextureWithItsStatusToDartUntilReleased() throws IOException {
        File file = new File(ShellApp.start().getCacheDir(), "gift.pag");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("PAG\u0001".getBytes("UTF-8"));
        }
        DartExecutor dart = ShellApp.dart();
        dart.listen(EVENT, null);
        // Width and height as Dart ints.
        String id = (String) DartCalls.call(dart, METHOD, "create_texture", ShellApp.args("width", 300, "height", 200));
        Map<String, Object> text = ShellApp.args("index", 0, "text", "Hi");
        assertNull(DartCalls.call(dart, METHOD, "play_file", ShellApp.args("texture_id", id, "path", file.getPath(),
                "repeat_count", 0, "text_config", Collections.singletonList(text))));
        DartCalls.awaitSent(dart, EVENT, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        List<String> events = new ArrayList<>();
        for (DartExecutor.ToDart t : DartCalls.sentOn(dart, EVENT)) {
            Map<?, ?> e = (Map<?, ?>) t.payload;
            assertEquals(id, e.get("texture_id"));
            events.add(String.valueOf(e.containsKey("event") ? e.get("event") : e.get("type")));
        }
        assertEquals("anim_err", events.get(0));
        assertEquals("onAnimationStart", events.get(1));
        assertTrue(events.toString(), events.contains("onAnimationUpdate"));
        assertEquals("onAnimationEnd", events.get(events.size() - 1));

        assertNull(DartCalls.call(dart, METHOD, "release", ShellApp.args("texture_id", id)));
        assertFalse(RlFlutterEngineManager.getInstance().getFlutterEngine().getRenderer().hasTexture(Long.parseLong(id)));
    }
}
