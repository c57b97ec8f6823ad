/*
 * Runs a Spine gift end to end under Robolectric. A local mock HTTP server serves a zip holding a
 * rose_bundle folder, the shell app's engine creates a texture, and the texture is played from the
 * server's URL. The test then checks that the one reported path is the unzipped rose_bundle
 * directory and that the first message the plug-in sent on its channel carries the texture's id.
 */
package com.cyvozo.gift.spine.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Spine gift from a URL on a texture, through the app's engine and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SpineTextureJobTest {

    @Test
    public void aGiftFromAUrlIsDownloadedUnzippedPlayedAndReported() throws IOException {
        try (MockWebServer server = new MockWebServer()) {
            // Port 0 lets the system choose a free port, and server.url later builds the URL with
            // it.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // The response is queued before the app starts, so the plug-in's first request gets
            // the zip.
            server.enqueue(new MockResponse().setBody(new Buffer().write(SpineTexturePluginTest.zip(
                    "rose_bundle/config.json", "rose_bundle/rose.json", "rose_bundle/rose.atlas"))));
            ShellApp.start();
            DartExecutor dart = ShellApp.dart();
            Map<?, ?> created = (Map<?, ?>) DartCalls.call(dart, SpineTexturePlugin.NAME, "create", null);
            // The id from create names this texture in the play call and in the reported message.
            int id = ((Number) created.get("id")).intValue();
            SpineTexturePluginTest.play(dart, id, "url", server.url("/gifts/rose.zip").toString());

            List<String> paths = SpineTexturePluginTest.completed(dart, 1);
            assertTrue(paths.toString(), paths.get(0).endsWith(File.separator + "rose_bundle"));
            Map<?, ?> done = (Map<?, ?>) DartCalls.sentOn(dart, SpineTexturePlugin.NAME).get(0).payload;
            assertEquals(id, ((Number) done.get("id")).intValue());
        }
    }
}
