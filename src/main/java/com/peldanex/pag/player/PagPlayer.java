/*
 * Binds a libpag player to a Flutter texture and drives playback with a ValueAnimator.
 * createPlayer wires the texture's SurfaceTexture into a PAG surface and points the factory's
 * event tracker at this texture id. It registers the player in a static map under that id, and
 * callMethod routes channel calls to it by that id. Playing asks the factory to load the file,
 * then sets the composition, sizes the animator to the composition's duration and starts it; each
 * animator frame sets the progress and flushes. release tears down the animator and the libpag
 * player, then the listener frees the texture, the surface and the cache entry.
 */
package com.peldanex.pag.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.animation.LinearInterpolator;

import com.peldanex.pag.callback.PagPlayerListener;
import com.peldanex.pag.config.PagPlayConfig;
import com.peldanex.pag.event.PagEventProxy;
import com.peldanex.pag.event.PagEventTracker;
import com.peldanex.pag.factory.PagFileFactory;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

import org.libpag.PAGPlayer;
import org.libpag.PAGSurface;

/**
 * 每一个PagPlayer包含了一个播放器和一个插件Surface
 */
public class PagPlayer {

    /**
     * Keyed by the texture id as a string; an entry stays until its listener's dispose removes it.
     */
    private static final Map<String, PagPlayer> sCache = new HashMap<>();
    private final PagPlayerListener playerListener;
    private final PagFileFactory pagFileFactory;

    public static String createPlayer(double width, double height,
                                      TextureRegistry.SurfaceTextureEntry textureEntry,
                                      PagFileFactory pagFileFactory,
                                      EventChannel.EventSink eventSink) {
        String textureId = String.valueOf(textureEntry.id());
        SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();
        // The double sizes are truncated, so 300.9 by 200.5 gives a 300 by 200 buffer.
        surfaceTexture.setDefaultBufferSize((int) width, (int) height);
        Surface surface = new Surface(surfaceTexture);
        PAGSurface pagSurface = PAGSurface.FromSurface(surface);
        PagEventTracker eventTracker = new PagEventTracker(textureId, eventSink);
        // From here on, load errors from this factory are tagged with this texture id.
        pagFileFactory.setEventTracker(eventTracker);
        PagPlayerListener listener = new PagPlayerListener() {
            @Override
            public void dispose() {
                // Removing the entry first makes later calls for this id fail with the invalid id
                // error instead of reaching a released player.
                sCache.remove(textureId);
                textureEntry.release();
                surface.release();
                pagSurface.release();
            }

            @Override
            public void playAudio(String audioFilePath) {
                Map<String, Object> ret = new HashMap<>();
                ret.put("texture_id", textureId);
                ret.put("type", "play_audio");
                ret.put("path", audioFilePath);
                // Audio is not played natively; the cached file path is sent to the Dart side as a
                // play_audio event.
                eventSink.success(ret);
            }
        };
        PagPlayer player = new PagPlayer(pagSurface, eventTracker, pagFileFactory, listener);
        sCache.put(textureId, player);
        return textureId;
    }

    public static void callMethod(String textureId, String methodName, Map<String, Object> params, MethodChannel.Result result) {
        // Unknown or already released ids are answered with error code -1.
        if (!sCache.containsKey(textureId)) {
            result.error("-1", "texture id is invalid", null);
            return;
        }
        sCache.get(textureId).invokeMethod(methodName, params, result);
    }

    private final PAGPlayer pagPlayer;
    private final ValueAnimator animator;

    private PagPlayer(
            PAGSurface surface, PagEventTracker eventTracker,
            PagFileFactory pagFileFactory, PagPlayerListener playerListener) {
        this.pagFileFactory = pagFileFactory;
        this.playerListener = playerListener;
        pagPlayer = new PAGPlayer();
        pagPlayer.setSurface(surface);
        pagPlayer.setScaleMode(3);
        animator = initAnimator(eventTracker);
    }

    private ValueAnimator initAnimator(PagEventTracker eventTracker) {
        // The animated value is the playback progress as a fraction from 0 to 1, advanced linearly
        // over time.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        PagEventProxy listener = new PagEventProxy(eventTracker) {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                super.onAnimationUpdate(animation);
                float progress = (float) animation.getAnimatedValue();
                pagPlayer.setProgress(progress);
                pagPlayer.flush();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // At the end the composition is cleared and flushed, so the surface no longer
                // shows the last frame.
                pagPlayer.setComposition(null);
                pagPlayer.flush();
            }
        };
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        return animator;
    }

    /**
     * Every call is answered immediately; play success means only that loading has started, and
     * load errors come later as events.
     */
    private void invokeMethod(String methodName, Map<String, Object> dataMap, MethodChannel.Result result) {
        switch (methodName) {
            case "play_asset": {
                play(dataMap, true);
                result.success(null);
                break;
            }
            case "play_file": {
                play(dataMap, false);
                result.success(null);
                break;
            }
            case "stop": {
                // Pausing keeps the current progress and composition on screen.
                animator.pause();
                result.success(null);
                break;
            }
            case "release": {
                release();
                result.success(null);
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }
    }

    private void play(Map<String, Object> dataMap, boolean isAssetFile) {
        PagPlayConfig playConfig = new PagPlayConfig(dataMap);
        // This callback runs on the factory handler's thread, after the file has loaded
        // successfully.
        pagFileFactory.parseFile(isAssetFile, playConfig, (newCompo, audioFilePath) -> {
            pagPlayer.setComposition(newCompo);
            animator.setRepeatCount(playConfig.repeatCount);
            // The composition duration is divided by 1000 and rounded up to give milliseconds, so
            // 2,500,400 becomes 2501.
            animator.setDuration((long) Math.ceil(newCompo.duration() / 1000.0));
            animator.start();
            if (audioFilePath != null) {
                playAudio(audioFilePath);
            }
        });
    }

    private void playAudio(String audioFilePath) {
        playerListener.playAudio(audioFilePath);
    }

    /**
     * 释放资源
     */
    void release() {
        // Cancel runs while the listeners are still attached, so the end callback clears the
        // composition before the libpag player is released.
        animator.cancel();
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        pagPlayer.release();
        playerListener.dispose();
    }
}
