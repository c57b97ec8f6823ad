/*
 * Exposes native Spine animation playback to Dart over the "spine.texture" method channel, with
 * each animation drawn into a Flutter surface texture. A "create" call needs both the engine
 * binding and an activity binding. It releases every existing player, registers a new 720 by 1080
 * surface texture and returns its id. Later "play", "stop" and "release" calls look the player up
 * by that id. When an animation finishes, its listener sends "animationDidComplete" back to Dart
 * with the path and id. Leaving the activity releases all players, and leaving the engine drops
 * the channel handler.
 */
package com.cyvozo.gift.spine.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvozo.gift.spine.ui.SpineTextureWrapper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

public class SpineTexturePlugin implements
        FlutterPlugin, ActivityAware, MethodCallHandler {
    /**
     * Channel name that the Dart side has to use for its calls to reach onMethodCall.
     */
    public final static String NAME = "spine.texture";
    /**
     * Fixed pixel size set as the default buffer size of every surface texture created in
     * handleCreate.
     */
    public final static int RENDER_WIDTH = 720;
    public final static int RENDER_HEIGHT = 1080;

    /**
     * Live players keyed by their Flutter texture id; only handleCreate adds entries and it
     * empties the map first, so at most one player is held.
     */
    private final LongSparseArray<SpineTextureWrapper> mSpineTextures = new LongSparseArray<>();
    private MethodChannel mMethodChannel;
    private ActivityPluginBinding mActivityBinding;
    private FlutterPluginBinding mPluginBinding;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mPluginBinding = flutterPluginBinding;
        // The guard keeps a repeated attach from registering a second channel while one already
        // exists.
        if (mMethodChannel == null) {
            mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
            mMethodChannel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (mMethodChannel != null) {
            // Clearing the handler stops further Dart calls from reaching this instance once the
            // engine is gone.
            mMethodChannel.setMethodCallHandler(null);
            mMethodChannel = null;
        }
        mPluginBinding = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull Result result) {
        // Unknown method names get notImplemented, so the Dart call fails instead of waiting
        // forever.
        switch (methodCall.method) {
            case "create":
                handleCreate(methodCall, result);
                break;
            case "play":
                handlePlay(methodCall, result);
                break;
            case "stop":
                handleStop(methodCall, result);
                break;
            case "release":
                handleRelease(methodCall, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleCreate(@NonNull MethodCall call, Result result) {
        // Both bindings are needed: the activity supplies the context for the player's view and
        // the plugin binding supplies the texture registry.
        if (mActivityBinding == null || mPluginBinding == null) {
            result.error("handleCreate", "no activity", null);
            return;
        }
        // 打新的礼物，先把老的打印队列中的礼物都清掉
        disposeSpinePlayers();
        Activity activity = mActivityBinding.getActivity();
        TextureRegistry.SurfaceTextureEntry entry = mPluginBinding.getTextureRegistry().createSurfaceTexture();
        entry.surfaceTexture().setDefaultBufferSize(RENDER_WIDTH, RENDER_HEIGHT);
        // The texture id is both the map key and the id Dart sends back in play, stop and release.
        final long id = entry.id();
        // The completion callback captures id so Dart can tell which texture finished; the message
        // is skipped if the channel has already been torn down.
        SpineTextureWrapper emptyWrapper = new SpineTextureWrapper(activity, entry, path -> {
            if (mMethodChannel != null) {
                Map<String, Object> complete = new HashMap<>();
                complete.put("path", path);
                complete.put("id", id);

                mMethodChannel.invokeMethod("animationDidComplete", complete);
            }
        });
        mSpineTextures.put(id, emptyWrapper);

        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        result.success(data);
    }

    @Nullable
    private SpineTextureWrapper getSpineItem(@NonNull MethodCall call) {
        // Reads the "id" argument as an int and looks it up; null means no player holds that id,
        // for example after release or after a newer create.
        int id = call.argument("id");
        return mSpineTextures.get(id);
    }

    private void handlePlay(@NonNull MethodCall call, Result result) {
        final SpineTextureWrapper wrapper = getSpineItem(call);
        if (wrapper == null) {
            result.error("handlePlay", "not found", null);
            return;
        }

        String url = call.argument("url");
        String localPath = call.argument("path");
        String asset = call.argument("asset");
        String senderAvatar = call.argument("sender_avatar");
        String receiverAvatar = call.argument("receive_avatar");

        byte[] senderAvatarByte = call.argument("sender_avatar_byte");
        byte[] receiverAvatarByte = call.argument("receiver_avatar_byte");
        // Source order: a non-empty url wins, then a local path, then an asset name; the asset
        // route passes avatar strings while the other two pass avatar bytes. Loading is
        // asynchronous, so success is returned before playback starts, and also when all three
        // sources are empty.
        if (!TextUtils.isEmpty(url)) {
            wrapper.playUrl(url, senderAvatarByte, receiverAvatarByte);
        } else if (!TextUtils.isEmpty(localPath)) {
            wrapper.playPath(localPath, senderAvatarByte, receiverAvatarByte);
        } else if (!TextUtils.isEmpty(asset)){
            wrapper.playAssets(asset, senderAvatar, receiverAvatar);
        }
        result.success("");
    }

    private void handleStop(@NonNull MethodCall call, Result result) {
        final SpineTextureWrapper wrapper = getSpineItem(call);
        if (wrapper == null) {
            result.error("handleStop", "not found", null);
            return;
        }

        wrapper.stop();
        result.success("");
    }

    private void handleRelease(@NonNull MethodCall call, Result result) {
        final SpineTextureWrapper wrapper = getSpineItem(call);
        if (wrapper == null) {
            result.error("handleRelease", "not found", null);
            return;
        }

        // The native view is released before the map entry is dropped, so the player is torn down
        // while it can still be found.
        wrapper.release();
        int id = call.argument("id");
        mSpineTextures.remove(id);
        result.success("");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivityBinding = binding;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Only the binding is dropped here; players stay in the map across the configuration
        // change and keep their ids.
        mActivityBinding = null;

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mActivityBinding = binding;

    }

    @Override
    public void onDetachedFromActivity() {
        mActivityBinding = null;
        // Leaving the activity for good also releases every player and empties the map.
        disposeSpinePlayers();
    }

    /**
     * Releases every wrapper first and clears the map afterwards, so indices stay stable while
     * iterating.
     */
    private void disposeSpinePlayers() {
        for (int i = 0; i < mSpineTextures.size(); i++) {
            SpineTextureWrapper wrapper = mSpineTextures.valueAt(i);
            wrapper.release();
        }
        mSpineTextures.clear();
    }

}
