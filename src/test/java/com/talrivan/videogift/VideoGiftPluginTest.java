package com.talrivan.videogift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoGiftPluginTest {
    private FlutterEngine engine;
    private DartExecutor dart;

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new VideoGiftPlugin());
        dart = engine.getDartExecutor();
        dart.listen(VideoGiftPlugin.EVENT_NAME, null);
    }

    private Object start(String path) {
        return DartCalls.call(dart, VideoGiftPlugin.PLUGIN_NAME, "start", Collections.singletonMap("filePath", path));
    }

    private Map<?, ?> lastEvent() {
        return (Map<?, ?>) DartCalls.awaitSent(dart, VideoGiftPlugin.EVENT_NAME, 1).get(0).payload;
    }

    @Test
    public void playsTheGiftOverTheActivityAndReportsItsEnd() throws IOException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        File video = new File(activity.getCacheDir(), "gift.mp4");
        video.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(800, 0));

        assertNull(start(video.getPath()));
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextureView view = (TextureView) content.getChildAt(content.getChildCount() - 1);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(3, lastEvent().get("code"));
    }

    @Test
    public void aMissingFileIsReportedAndNoActivityIsAnError() {
        try {
            start("/no/such.mp4");
            throw new AssertionError("started without an activity");
        } catch (DartCalls.DartError e) {
            assertEquals("no_activity", e.code);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        assertNull(start("/no/such.mp4"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((TextureView) content.getChildAt(content.getChildCount() - 1)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertEquals(1, lastEvent().get("code"));
    }
}
