/*
 * Plays a video gift over MainActivity in the app's own engine and expects an event with code 3
 * once playback has run its length. The media shadow is told that an empty cache file lasts 800
 * ms, and the start call must return null. surfaceReady, shared with the plugin test, fakes the
 * display handing the gift's TextureView a surface. Idling the main looper for 1000 ms then
 * carries playback past its end, so the event can be read.
 */
package com.talrivan.videogift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video gift over MainActivity, through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class VideoGiftJobTest {

    /** The gift's view, once the display has made its surface. */
    static TextureView surfaceReady(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The gift's view is taken as the last child of the content view, so start must have added
        // it on top of the existing content.
        TextureView view = (TextureView) content.getChildAt(content.getChildCount() - 1);
        // No real display creates a surface under Robolectric, so the listener is called directly
        // with a fresh SurfaceTexture of 720 by 1280.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return view;
    }

    @Test
    public void theGiftPlaysOverTheScreenAndItsEndIsReported() throws IOException {
        Activity main = ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        dart.listen(VideoGiftPlugin.EVENT_NAME, null);
        File video = new File(main.getCacheDir(), "gift.mp4");
        video.createNewFile();
        // MediaInfo gives an 800 ms duration and no preparation delay for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(800, 0));

        assertNull(DartCalls.call(dart, VideoGiftPlugin.PLUGIN_NAME, "start", Collections.singletonMap("filePath", video.getPath())));
        surfaceReady(main);
        // 1000 ms of looper time covers the 800 ms duration with 200 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Map<?, ?> event = (Map<?, ?>) DartCalls.awaitSent(dart, VideoGiftPlugin.EVENT_NAME, 1).get(0).payload;
        assertEquals(3, event.get("code"));
    }
}
