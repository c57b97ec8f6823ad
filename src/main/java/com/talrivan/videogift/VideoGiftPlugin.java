/*
 * Plays a video gift from a file over the current activity and reports playback events to Dart. A
 * start call stores the path, creates the player and, the first time, adds a full-screen
 * non-opaque TextureView on top of the activity's content. Playback begins when that view's
 * surface becomes available, or at once if a surface is already attached. Player events become
 * maps with a code and a message, sent on the event channel from the UI thread. The player is
 * released when the surface is destroyed or the engine or activity detaches, and the next start
 * rebuilds what it needs.
 */
package com.talrivan.videogift;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talrivan.videogift.player.VideoGiftPlayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class VideoGiftPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,EventChannel.StreamHandler, ActivityAware {
  public final static String PLUGIN_NAME = "com.talrivan.cupid/videogift";
  public final static String EVENT_NAME = "com.talrivan.cupid/videogift_event";

  /**
   * These values are sent as "code" in the event maps. playSuccess has no case in
   * initVideoGiftPlayer's switch, so only 1, 2 and 3 reach Dart.
   */
  public static final int  GiftPlayerEventCode_playSuccess = 0;         //播放成功
  public static final int  GiftPlayerEventCode_fileNotExist = 1;        //播放失败 文件不存在
  public static final int  GiftPlayerEventCode_formatError = 2;        //播放失败 格式错误
  public static final int  GiftPlayerEventCode_playComplete = 3;        //播放完成

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel mMethodChannel;
  private EventChannel mEventChannel;
  private EventChannel.EventSink mEventSink;

  private TextureView mTextureView;
  private Activity mActivity;
  private VideoGiftPlayer videoGiftPlayer;
  /**
   * Path of the gift to play. It is read when the surface becomes ready, and stop clears it so a
   * late surface does not start a stopped gift.
   */
  private String mVideoPath;
  /**
   * True from onSurfaceTextureAvailable until the next release. Together with a non-null player,
   * it means playback can start at once.
   */
  private boolean isSurfaceReady = false;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

    mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), PLUGIN_NAME);
    mMethodChannel.setMethodCallHandler(this);

    // Event Channel
    mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), EVENT_NAME);
    mEventChannel.setStreamHandler(this);
  }

  /**
   * Registration path for the older plugin API, where the activity is taken from the registrar
   * instead of from onAttachedToActivity.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    VideoGiftPlugin instance = new VideoGiftPlugin();
    instance.mActivity = registrar.activity();
    // Method Channel
    MethodChannel channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
    channel.setMethodCallHandler(instance);
    // Event Channel
    instance.mEventChannel = new EventChannel(registrar.messenger(), EVENT_NAME);
    instance.mEventChannel.setStreamHandler(instance);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("start")) {
      Log.d("qrx", "start onMethodCall");
      // Without an activity there is nowhere to add the view, so the call fails before any state
      // changes.
      if (mActivity == null) {
        result.error("no_activity", "the video gift needs an activity to show on", null);
        return;
      }
      mVideoPath = call.argument("filePath");
      initVideoGiftPlayer();
      // The view is created once and then reused by later starts. Both a destroyed surface and
      // activity detach null it, and the next start then builds a fresh one.
      if (mTextureView == null) {
        mTextureView = new TextureView(mActivity);
        mActivity.addContentView(mTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Non-opaque, so wherever the view draws nothing, the content beneath stays visible.
        mTextureView.setOpaque(false);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
          @Override
          public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The player may have been released between start and this callback, so it is
            // recreated before a surface is given to it.
            if (videoGiftPlayer == null) {
              initVideoGiftPlayer();
            }
            videoGiftPlayer.setDisplaySurface(new Surface(surface), width, height);
            isSurfaceReady = true;

            String filePath = mVideoPath;
            Log.d("qrx", "onSurfaceTextureAvailable filePath="+filePath+"===width="+width+"===height="+height);
            // If stop ran before the surface came up, mVideoPath is null and nothing plays.
            if(!TextUtils.isEmpty(filePath)) {
              videoGiftPlayer.setVideoPath(filePath);
              videoGiftPlayer.startPlay();
            }
          }

          @Override
          public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
          }

          @Override
          public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Log.d("qrx", "onSurfaceTextureDestroyed");
            releaseVideoGiftPlayer();
            mTextureView = null;
            return true;
          }

          @Override
          public void onSurfaceTextureUpdated(SurfaceTexture surface) {
          }
        });
      }

      // Covers a start on an existing view. The first start finds isSurfaceReady false and leaves
      // playback to onSurfaceTextureAvailable, while a later start on a live surface calls
      // setVideoPath and startPlay with the new path right away.
      if(isSurfaceReady && videoGiftPlayer != null) {
        String filePath = mVideoPath;
        if(!TextUtils.isEmpty(filePath)) {
          videoGiftPlayer.setVideoPath(filePath);
          videoGiftPlayer.startPlay();
        }
      }
      result.success(null);
    } else if (call.method.equals("stop")) {
      if(videoGiftPlayer != null) {
        videoGiftPlayer.stopPlay();
      }
      // The view and player are kept, so the next start can reuse them.
      mVideoPath = null;
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  private void initVideoGiftPlayer(){
    if (videoGiftPlayer == null) {
        videoGiftPlayer = new VideoGiftPlayer(mActivity);
        videoGiftPlayer.setEventListener(new VideoGiftPlayer.EventListener() {
            @Override
            public void onVideoEvent(int event, int value) {
                final Map<String, Object> data = new HashMap<String,Object>();
                data.put("code", event);

                switch (event) {
                    case GiftPlayerEventCode_fileNotExist:
                        data.put("message", "文件不存在");
                        // The sink is used on the UI thread, as Flutter channels require. It is
                        // re-read inside the runnable because Dart may cancel the stream in
                        // between.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEventSink != null) {
                                    mEventSink.success(data);
                                }
                            }
                        });
                        break;
                    case GiftPlayerEventCode_formatError: {
                        data.put("message", "播放失败");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEventSink != null) {
                                    mEventSink.success(data);
                                }
                            }
                        });
                    }
                    break;
                    case GiftPlayerEventCode_playComplete: {
                        data.put("message", "播放完成");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mEventSink != null) {
                                    mEventSink.success(data);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        });
    }
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    mEventSink = events;
  }
  @Override
  public void onCancel(Object arguments) {
    mEventSink = null;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Both channel handlers are cleared and the player is released.
    mMethodChannel.setMethodCallHandler(null);
    mEventChannel.setStreamHandler(null);
    releaseVideoGiftPlayer();
  }

  private void releaseVideoGiftPlayer() {
    // Cleared first, so a start made after release waits for a new surface callback instead of
    // playing on a player that has no surface.
    isSurfaceReady = false;
    if (videoGiftPlayer != null) {
      videoGiftPlayer.stopPlay();
      // The surface is detached before the player reference is dropped, because returning true
      // from onSurfaceTextureDestroyed lets the SurfaceTexture be released.
      videoGiftPlayer.setDisplaySurface(null,0,0);
      videoGiftPlayer.setEventListener(null);
      videoGiftPlayer = null;
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    mActivity = binding.getActivity();
  }

  /**
   * Nothing is released on a configuration change; the reattach only swaps in the new activity.
   */
  @Override public void onDetachedFromActivityForConfigChanges() {}

  @Override public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    mActivity = binding.getActivity();
  }

  /**
   * The activity, its view and the player are released on detach.
   */
  @Override public void onDetachedFromActivity() {
    // mTextureView is nulled, so a start on a later activity builds a new view on that activity.
    releaseVideoGiftPlayer();
    mTextureView = null;
    mActivity = null;
  }
}
