/*
 * Bridges a Flutter method channel to Android notifications, floating call and message windows,
 * and ringtone and vibration feedback. A send request from Dart flows through
 * handleSendNotification, which posts a system notification, starts the foreground service, shows
 * a float window chosen by liveType, and then plays sound and vibration, in that order. The
 * looping ringtone player and the vibrator are shared state: call windows start them, and
 * closeFloatWindow stops them whether Dart or a window button triggers it. Hang-up taps travel
 * back to Dart over a second channel, which is set only when the plugin is attached through
 * onAttachedToEngine.
 */
package io.flutter.plugins;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.push.RlLaunchForegroundServiceHelper;
import com.talrivan.cupid.push.floatwindow.RlCallListener;
import com.talrivan.cupid.push.floatwindow.RlCallNotificationWindowManager;
import com.talrivan.cupid.push.floatwindow.RlNormalNotificationWindowManager;
import com.talrivan.cupid.utils.RlBitmapUtil;
import com.talrivan.videocall.permission.FloatPermissionUtil;
import com.talrivan.videocall.permission.rom.RomUtils;
import com.quavatro.ikpush.utils.BuildProps;
import com.xunyi.rolin.R;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;

public class RlNotificationPlugin
    implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  /**
   * Fallback notification id, used when the request's uid is empty or 0. It is also the only id
   * that cancelNotification removes. It is public and not final, so other code can read or change
   * it.
   */
  public static int NOTIFICATION_ID = 1000;

  /**
   * Dart calls into this channel; CALL_BACK_NAME is the reverse channel on which this plugin
   * invokes hangUpCall.
   */
  public static final String NAME = "com.talrivan.cupid/notification";
  public static final String CALL_BACK_NAME = "com.talrivan.cupid/notification_callback";

  /**
   * On this path notificationCallbackChannel and activityPluginBinding are never set, so hang-up
   * events are not forwarded to Dart and no float window is shown.
   */
  public static void registerWith(FlutterActivity activity) {
    // Returns early when the activity's registry already reports a plugin under NAME, so a second
    // handler is not attached.
    if (activity.hasPlugin(NAME)) {
      return;
    }
    RlNotificationPlugin instance = new RlNotificationPlugin();
    instance.mContext = activity;
    MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
    channel.setMethodCallHandler(instance);
  }

  private Context mContext;
  private MethodChannel channel;
  private MethodChannel notificationCallbackChannel;
  private ActivityPluginBinding activityPluginBinding;
  /**
   * mMediaPlayer holds the looping call ringtone from playLoopSound until closeFloatWindow
   * releases it and sets it back to null. mOneSoundPlayer holds the message sound and is kept for
   * reuse.
   */
  MediaPlayer mMediaPlayer, mOneSoundPlayer;
  /**
   * Fetched lazily in vibrate and cancelled in closeFloatWindow.
   */
  Vibrator mVibrator;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
    channel.setMethodCallHandler(this);
    // The application context is kept for notifications, resources and system services.
    mContext = binding.getApplicationContext();
    notificationCallbackChannel = new MethodChannel(binding.getBinaryMessenger(), CALL_BACK_NAME);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Only the main channel's handler is cleared; the callback channel is used only for outgoing
    // calls and has no handler.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // showWindow and report use this binding to check the overlay permission against the current
    // activity; it is replaced on reattach after a configuration change.
    activityPluginBinding = binding;
  }

  @Override
  public void onDetachedFromActivity() {}

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Delegates to onDetachedFromActivity, which does nothing, so the previous binding stays until
    // onReattachedToActivityForConfigChanges replaces it.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "launchForegroundService":
        // Starts the foreground service with empty title, content and deeplink; the notification
        // path passes the message's values instead.
        RlLaunchForegroundServiceHelper.startForegroundService("", "", "");
        result.success(null);
        break;
      case "stopForegroundService":
        RlLaunchForegroundServiceHelper.stopForegroundService();
        result.success(null);
        break;
      case "sendNotificationWithLauncher":
        // Both send variants share one handler and differ only in the intent the notification
        // opens: LauncherActivity in a cleared task, or MainActivity as the app icon would open
        // it.
        handleSendNotification(call, result, buildLauncherActivityIntent());
        break;
      case "sendNotificationWithMain":
        handleSendNotification(call, result, buildMainActivityIntent());
        break;
      case "cancelNotification":
        // Removes only the notification posted under NOTIFICATION_ID, i.e. one sent with an empty
        // or 0 uid.
        NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
        result.success(null);
        break;
      case "cancelAllNotification":
        NotificationManagerCompat.from(mContext).cancelAll();
        result.success(null);
        break;
      case "cancelSuspensionWindow":
        closeFloatWindow();
        result.success(null);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  private Intent buildLauncherActivityIntent() {
    Intent launchIntent = new Intent(mContext, LauncherActivity.class);
    // CLEAR_TASK together with NEW_TASK finishes any existing task of the app, so LauncherActivity
    // starts as the new root.
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return launchIntent;
  }

  private Intent buildMainActivityIntent() {
    // ACTION_MAIN with CATEGORY_LAUNCHER and RESET_TASK_IF_NEEDED makes the request behave like
    // tapping the app icon, bringing back an existing task instead of clearing it as the launcher
    // variant does.
    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    launchIntent.setComponent(new ComponentName(mContext, MainActivity.class));
    launchIntent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    return launchIntent;
  }

  /**
   * Reads the message fields as strings, then runs the notification, foreground service, float
   * window and sound/vibration steps in that order before answering success. Any exception ends
   * the sequence early. It is answered as error code "-1" with the exception's message, or with an
   * empty string when there is no message.
   */
  private void handleSendNotification(
      @NonNull MethodCall call, MethodChannel.Result result, Intent intentLauncher) {
    try {
      if (mContext != null) {
        String iconUrl = getParams(call, "icon");
        String title = getParams(call, "title");
        String content = getParams(call, "desc");
        // An empty or absent uid maps to 0. A non-numeric one such as "abc" makes Integer.valueOf
        // throw, and the catch reports that as "-1". The uid becomes the notification id, so "42"
        // posts under id 42.
        int uid =
            TextUtils.isEmpty(getParams(call, "uid"))
                ? 0
                : Integer.valueOf(getParams(call, "uid"));
        String liveId = getParams(call, "liveId");
        String deeplink = getParams(call, "deeplink");
        String fakeCall = getParams(call, "fakeCall");
        String liveType = getParams(call, "liveType");
        String voiceOn = getParams(call, "voiceOn");
        String vibrationOn = getParams(call, "vibrationOn");
        // hasLiveType is true for any non-empty liveType, not just "1" or "2". So "3", for
        // example, gets the looping ringtone and repeating vibration but the plain message window.
        boolean hasLiveType = !TextUtils.isEmpty(liveType);
        // Only the exact string "1" enables sound or vibration for plain messages; calls ignore
        // both flags.
        boolean isVoiceOn = "1".equals(voiceOn);
        boolean isVibrationOn = "1".equals(vibrationOn);
        sendCustomNotification(iconUrl, title, content, uid, deeplink, intentLauncher, liveType);
        RlLaunchForegroundServiceHelper.startForegroundService(title, content, deeplink);
        showWindow(title, content, iconUrl, deeplink, liveId, hasLiveType, fakeCall, liveType);
        report(hasLiveType, isVoiceOn, isVibrationOn);
        result.success(null);
      }
    } catch (Exception error) {
      result.error("-1", error.getMessage() != null ? error.getMessage() : "", null);
    }
  }

  /**
   * Without an activity or overlay permission no window is shown at all. liveType "2" gives the
   * audio call window (type 2), "1" the video call window (type 1), and anything else the plain
   * message window.
   */
  private void showWindow(
      String title,
      String content,
      String iconUrl,
      String deeplink,
      String liveId,
      boolean hasLiveType,
      String fakeCall,
      String liveType) {
    if (activityPluginBinding == null
        || !FloatPermissionUtil.checkFloatPermission(activityPluginBinding.getActivity())) {
      return;
    }
    if (isAudio(liveType)) {
      // The audio and video windows differ only in the type number passed (2 or 1). After any
      // button, both close the window and stop sound and vibration; hang-up also notifies Dart
      // first.
      RlCallNotificationWindowManager.getInstance()
          .showNotificationWindow(
              mContext,
              title,
              content,
              iconUrl,
              deeplink,
              2,
              new DefaultCallListener() {
                @Override
                public void onHangUp() {
                  hangUpVoiceAndVideo(liveId, fakeCall);
                }

                @Override
                public void onAnswer() {
                  answer(deeplink);
                }

                @Override
                public void onContentClick() {
                  contentClick(deeplink);
                }
              });
    } else if (isVideo(liveType)) {
      RlCallNotificationWindowManager.getInstance()
          .showNotificationWindow(
              mContext,
              title,
              content,
              iconUrl,
              deeplink,
              1,
              new DefaultCallListener() {
                @Override
                public void onHangUp() {
                  hangUpVoiceAndVideo(liveId, fakeCall);
                }

                @Override
                public void onAnswer() {
                  answer(deeplink);
                }

                @Override
                public void onContentClick() {
                  contentClick(deeplink);
                }
              });
    } else {
      // The plain window uses its own manager. A content tap opens MainActivity with the deeplink
      // before dismissing, and the dismiss callback only closes the window.
      RlNormalNotificationWindowManager.getInstance()
          .showNotificationWindow(
              mContext,
              title,
              content,
              iconUrl,
              deeplink,
              new DefaultCallListener() {
                @Override
                public void onContentClick() {
                  startToMainActivity(deeplink);
                  RlNormalNotificationWindowManager.getInstance().dismissNotificationWindow();
                }

                @Override
                public void onDismissFloatPop() {
                  RlNormalNotificationWindowManager.getInstance().dismissNotificationWindow();
                }
              });
    }
  }

  /**
   * Dart is told first, with the call's liveId and fakeCall, and then the window and ringtone are
   * torn down.
   */
  private void hangUpVoiceAndVideo(String liveId, String fakeCall) {
    hangUp(liveId, fakeCall);
    closeFloatWindow();
  }

  private void answer(String deeplink) {
    startToMainActivity(deeplink);
    closeFloatWindow();
  }

  private void contentClick(String deeplink) {
    startToMainActivity(deeplink);
    closeFloatWindow();
  }

  private void dismissFloatPop() {
    closeFloatWindow();
  }

  private void startToMainActivity(String deeplink) {
    // Uses the same MainActivity intent as the send path and carries the deeplink in the
    // cupidDeepLink extra.
    Intent mainActivity = buildMainActivityIntent();
    mainActivity.putExtra("cupidDeepLink", deeplink);
    try {
      // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and overwrites
      // its extras with this deeplink. A failure to send is only logged.
      PendingIntent intent =
          PendingIntent.getActivity(mContext, 0, mainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
      intent.send();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void hangUp(String liveId, String fakeCall) {
    try {
      // Dart receives a map with liveId and fakeCall as the strings read from the original send
      // request.
      HashMap map = new HashMap();
      map.put("liveId", liveId);
      map.put("fakeCall", fakeCall);
      if (notificationCallbackChannel != null) {
        notificationCallbackChannel.invokeMethod("hangUpCall", map);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void closeFloatWindow() {
    try {
      // Vibration and the looping ringtone are silenced before the call window is dismissed. A
      // throw at any step skips the remaining ones and is only logged.
      if (mVibrator != null) {
        mVibrator.cancel();
      }
      if (mMediaPlayer != null) {
        mMediaPlayer.stop();
        mMediaPlayer.release();
        // Setting the player to null lets the next call's playLoopSound create and start a fresh
        // one, since it acts only when mMediaPlayer is null.
        mMediaPlayer = null;
      }
      // Only the call window manager is dismissed here; the plain message window is not touched.
      RlCallNotificationWindowManager.getInstance().dismissNotificationWindow();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isVideo(String liveType) {
    // liveType "1" means video and "2" means audio; null or any other value is neither.
    return !TextUtils.isEmpty(liveType) && "1".equals(liveType);
  }

  private boolean isAudio(String liveType) {
    return !TextUtils.isEmpty(liveType) && "2".equals(liveType);
  }

  /**
   * Posts a max-priority, auto-cancelling notification whose tap fires the given intent with the
   * deeplink added as cupidDeepLink; putExtra modifies the passed intent in place. A
   * notificationId of 0 falls back to NOTIFICATION_ID, so notifications for the same uid replace
   * each other while different uids stack.
   */
  public void sendCustomNotification(
      String iconUrl,
      String title,
      String content,
      int notificationId,
      String deeplink,
      Intent intent,
      String liveType) {
    if (mContext != null) {
      intent.putExtra("cupidDeepLink", deeplink);
      // With request code 0 and FLAG_UPDATE_CURRENT, notifications built from equal intents share
      // one PendingIntent, whose extras are replaced by the latest deeplink.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder =
          new NotificationCompat.Builder(mContext, notificationChannelId(liveType));
      // When RlBitmapUtil returns null, the notification goes out without a large icon.
      Bitmap largeIcon = RlBitmapUtil.getLargeIcon(mContext, iconUrl);
      if (largeIcon != null) {
        builder.setLargeIcon(largeIcon);
      }
      Notification notification =
          builder
              .setSmallIcon(R.mipmap.rl_ic_launcher)
              .setContentTitle(title)
              .setContentText(content)
              .setTicker(title)
              .setAutoCancel(true)
              .setDefaults(Notification.DEFAULT_ALL)
              .setPriority(Notification.PRIORITY_MAX)
              .setContentIntent(pendingIntent)
              .setWhen(System.currentTimeMillis())
              .build();
      NotificationManagerCompat.from(mContext)
          .notify((notificationId == 0 ? NOTIFICATION_ID : notificationId), notification);
    }
  }

  private String notificationChannelId(String liveType) {
    if (isVideo(liveType) || isAudio(liveType)) {
      // Calls and messages use separate channel ids, and each id also depends on the BuildProps
      // device check.
      return BuildProps.isXiaomi() ? "107805" : "LXVideoCall";
    } else {
      return BuildProps.isXiaomi() ? "107804" : "LXMsgArrive";
    }
  }

  /**
   * On Vivo devices running Android 8+ without an activity or overlay permission, sound and
   * vibration are skipped entirely.
   */
  private void report(boolean hasLiveType, boolean isVoiceOn, boolean isVibrationOn) {
    if (RomUtils.checkIsVivoRom()
        && RomUtils.isEqualOrOverOreo()
        && (activityPluginBinding == null
            || !FloatPermissionUtil.checkFloatPermission(activityPluginBinding.getActivity()))) {
      return;
    }
    _report(hasLiveType, isVoiceOn, isVibrationOn);
  }

  private void _report(boolean hasLiveType, boolean isVoiceOn, boolean isVibrationOn) {
    // Sound starts before vibration; each step decides independently from hasLiveType and its own
    // flag.
    playSound(hasLiveType, isVoiceOn);
    vibrate(hasLiveType, isVibrationOn);
  }

  private String getParams(@NonNull MethodCall call, String key) {
    // An absent key yields an empty string, but a key that is present with a null value yields
    // null. A non-String argument, such as a uid sent as an int, fails the cast to String with
    // ClassCastException, which handleSendNotification turns into error "-1".
    String value = "";
    if (call.hasArgument(key)) {
      value = call.argument(key);
    }
    return value;
  }

  /**
   * Calls (any non-empty liveType) always start the looping ringtone; plain messages play the
   * one-shot sound only when voiceOn was "1". This method and vibrate are synchronized on the
   * plugin instance.
   */
  public synchronized void playSound(boolean hasLiveType, boolean isVoiceOn) {
    if (hasLiveType) {
      playLoopSound();
    } else {
      if (isVoiceOn) {
        playOneSound();
      }
    }
  }

  private void playLoopSound() {
    try {
      // The null guard means repeated call notifications keep the ringtone that is already playing
      // instead of starting a second one; closeFloatWindow resets it.
      if (mMediaPlayer == null) {
        mMediaPlayer = new MediaPlayer();
        AssetFileDescriptor file =
            mContext.getResources().openRawResourceFd(R.raw.rl_receive_voice_video);
        try {
          mMediaPlayer.setDataSource(
              file.getFileDescriptor(), file.getStartOffset(), file.getLength());
          // prepare runs synchronously on the raw resource, and the descriptor is closed once the
          // player has read its source.
          mMediaPlayer.prepare();
          file.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        mMediaPlayer.setVolume(1.0f, 1.0f);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void playOneSound() {
    try {
      // Created once and kept. Later messages reuse it: calling start after playback has completed
      // replays the sound from the beginning, and while it is still playing start has no effect.
      if (mOneSoundPlayer == null) {
        mOneSoundPlayer = new MediaPlayer();
        AssetFileDescriptor file =
            mContext.getResources().openRawResourceFd(R.raw.rl_receive_msg_remind);
        try {
          mOneSoundPlayer.setDataSource(
              file.getFileDescriptor(), file.getStartOffset(), file.getLength());
          mOneSoundPlayer.prepare();
          file.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      mOneSoundPlayer.setVolume(1.0f, 1.0f);
      mOneSoundPlayer.setLooping(false);
      mOneSoundPlayer.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized void vibrate(boolean hasLiveType, boolean isVibrationOn) {
    try {
      if (mVibrator == null) {
        // Fetched once and kept, so closeFloatWindow cancels the same vibrator.
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
      }
      if (mVibrator.hasVibrator()) {
        // Vibrator patterns alternate wait and vibrate times in milliseconds: wait 900, vibrate
        // 600, wait 900, vibrate 600. Repeat index 1 loops the pattern from index 1 until cancel
        // is called, while -1 runs it once.
        long[] pattern = new long[] {900, 600, 900, 600};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // The vibrate overload that takes AudioAttributes needs API 21, hence the version
          // branch; USAGE_ALARM tags the vibration as alarm usage.
          final AudioAttributes audioAttributes =
              new AudioAttributes.Builder()
                  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                  .setUsage(AudioAttributes.USAGE_ALARM)
                  .build();
          // Calls repeat the pattern, plain messages vibrate once.
          if (hasLiveType) {
            mVibrator.vibrate(pattern, 1, audioAttributes);
          } else {
            if (isVibrationOn) {
              mVibrator.vibrate(pattern, -1, audioAttributes);
            }
          }
        } else {
          if (hasLiveType) {
            mVibrator.vibrate(pattern, 1);
          } else {
            if (isVibrationOn) {
              mVibrator.vibrate(pattern, -1);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A no-op implementation of every RlCallListener callback, so the anonymous listeners in
   * showWindow override only the events they handle.
   */
  class DefaultCallListener implements RlCallListener {

    @Override
    public void onHangUp() {}

    @Override
    public void onAnswer() {}

    @Override
    public void onDismissFloatPop() {}

    @Override
    public void onContentClick() {}
  }
}
