/*
 * Bridges push-notification links between Android and Flutter: intents are parsed by the shared
 * PushLinkExtractor and the resulting link is streamed to Dart over the event channel, while the
 * method channel lets Dart read the stored link and tracker data or ask for vendor push tokens to
 * be re-reported to RongCloud. Intents reach handleLaunchIntent from three places: the activity's
 * ON_CREATE, each new intent, and the moment Dart starts listening. Activity-bound state
 * (activity, binding, listener, lifecycle observer) is set on attach and cleared on detach, and
 * event delivery is posted to the main looper.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.heytap.msp.push.HeytapPushManager;
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.platform.huawei.HuaWeiMessageService;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;
import com.vivo.push.PushClient;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.pushconfig.PushRequestManager;

public class PushLinkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  public static final String METHOD_CHANNEL = "com.talrivan.cupid/push";
  public static final String EVENT_CHANNEL = "com.talrivan.cupid/push_event";

  private Activity mActivity;
  /**
   * Main-looper handler; each event is posted through it so sink calls run on the platform thread.
   */
  private Handler mHandler;
  /**
   * Set by onListen and cleared by onCancel; while null, extracted links are only stored in the
   * extractor, not pushed to Dart.
   */
  private EventChannel.EventSink mEventSink;
  private MethodChannel mMethodChannel;
  private EventChannel mEventChannel;
  private PushRequestManager mPushRequestManager;
  private ActivityPluginBinding mActivityBinding;
  /**
   * Kept in a field so the same listener can be removed on detach and added again on reattach.
   */
  private PluginRegistry.NewIntentListener mNewIntentListener;
  private Lifecycle mLifecycle;
  /**
   * Held together with mLifecycle so detach can remove exactly this observer.
   */
  private LifecycleEventObserver mLifecycleObserver;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    mHandler = new Handler(Looper.getMainLooper());
    mMethodChannel =
        new MethodChannel(flutterPluginBinding.getBinaryMessenger(), METHOD_CHANNEL);
    mMethodChannel.setMethodCallHandler(this);
    mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), EVENT_CHANNEL);
    mEventChannel.setStreamHandler(
        new EventChannel.StreamHandler() {
          @Override
          public void onListen(Object arguments, EventChannel.EventSink events) {
            mEventSink = events;

            // Replays the current activity intent once Dart subscribes, so a link handled before
            // the listener existed still reaches Dart.
            if (mActivity != null && mActivity.getIntent() != null) {
              handleLaunchIntent(mActivity.getIntent());
            }
          }

          @Override
          public void onCancel(Object arguments) {
            mEventSink = null;
          }
        });
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Unregisters both handlers so Dart calls and stream callbacks stop reaching this instance.
    mMethodChannel.setMethodCallHandler(null);
    mEventChannel.setStreamHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // The two getters read whatever the singleton extractor last stored from an intent.
    if (call.method.contentEquals("getPushLinkData")) {
      result.success(PushLinkExtractor.getInstance().getPushLinkData());
    } else if (call.method.contentEquals("getPushTrackerData")) {
      result.success(PushLinkExtractor.getInstance().getPushTrackerData());
    } else if (call.method.contentEquals("reReportRongCloudToken")) {
      // The reply is sent inside tryReReportRongCloudToken.
      tryReReportRongCloudToken(result);
    }
  }

  /**
   * Parses the intent into the extractor singleton, then pushes the resulting link to Dart; with
   * no link or no listener nothing is sent, but the data stays readable through getPushLinkData.
   */
  private void handleLaunchIntent(Intent intent) {
    PushLinkExtractor.getInstance().extract(intent);
    String launchData = PushLinkExtractor.getInstance().getPushLinkData();
    if (launchData != null && mEventSink != null) {
      mHandler.post(() -> {
        // The sink is read again on the main thread because onCancel may have cleared it between
        // the post and this run.
        EventChannel.EventSink sink = mEventSink;
        if (sink != null) {
          sink.success(launchData);
        }
      });
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    mActivity = binding.getActivity();
    mActivityBinding = binding;
    mNewIntentListener =
        intent -> {
          handleLaunchIntent(intent);
          // Returning false leaves the intent unconsumed, so other new-intent listeners still
          // receive it.
          return false;
        };
    binding.addOnNewIntentListener(mNewIntentListener);
    // The binding exposes its lifecycle as an Object; on Android Flutter wraps the activity's
    // androidx Lifecycle in HiddenLifecycleReference, hence the cast.
    HiddenLifecycleReference hiddenLifecycleReference = (HiddenLifecycleReference) binding.getLifecycle();
    mLifecycle = hiddenLifecycleReference.getLifecycle();
    mLifecycleObserver = (source, event) -> {
      if(event == Lifecycle.Event.ON_CREATE){
        handleLaunchIntent(mActivity.getIntent());
      }
    };
    mLifecycle.addObserver(mLifecycleObserver);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Full teardown, including the lifecycle observer; reattachment restores only the new-intent
    // listener.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // The recreated activity keeps the launch intent, so only the new-intent listener comes back;
    // observing its ON_CREATE again would send the same launch link twice.
    mActivity = binding.getActivity();
    mActivityBinding = binding;
    binding.addOnNewIntentListener(mNewIntentListener);
  }

  @Override
  public void onDetachedFromActivity() {
    // The null checks let this run after a config-change detach without removing anything twice.
    if (mActivityBinding != null) {
      mActivityBinding.removeOnNewIntentListener(mNewIntentListener);
      mActivityBinding = null;
    }
    if (mLifecycle != null) {
      mLifecycle.removeObserver(mLifecycleObserver);
      mLifecycle = null;
    }
    mActivity = null;
  }

  /**
   * Clears RongCloud's cached push configuration, then offers each vendor token already held by
   * the loaders again; the activity is needed only for its application context.
   */
  public void tryReReportRongCloudToken(@NonNull MethodChannel.Result result) {
    try {
      if (mActivity != null) {
        Context context = mActivity.getApplicationContext();
        PushCacheHelper pushCacheHelper = PushCacheHelper.getInstance();
        pushCacheHelper.clearPushConfigInfo(context);
        // Each upload skips an empty token; an exception in one skips the uploads after it and is
        // only logged.
        uploadHonor(context);
        uploadHuawei(context);
        uploadXiaomi(context);
        uploadOppo(context);
        uploadVivo(context);
      }
    } catch (Exception e) {
      Log.e("PushLinkPlugin", "tryReReportRongCloudToken error=" + e);
    } finally {
      // Runs on every path, including no activity and exceptions, so the Dart call completes with
      // null.
      result.success(null);
    }
  }

  private void uploadHonor(Context context) {
    String token = HonorPushLoader.sToken;
    String brand = Build.MANUFACTURER;
    // Needs both a token and a manufacturer equal to HONOR ignoring case, so "Honor" passes.
    if (!TextUtils.isEmpty(token) && brand.equalsIgnoreCase("HONOR")) {
      uploadToken(context, PushType.HONOR, token);
    }
  }

  private void uploadHuawei(Context context) {
    String token = HuaWeiMessageService.sTOKEN;
    // Huawei has only the token check, with no manufacturer or support test.
    if (!TextUtils.isEmpty(token)) {
      uploadToken(context, PushType.HUAWEI, token);
    }
  }

  private void uploadXiaomi(Context context) {
    String token = MiPushLoader.sToken;
    String brand = Build.MANUFACTURER;
    // The literal is compared ignoring case, so "Xiaomi" or "XIAOMI" pass.
    if (!TextUtils.isEmpty(token) && "XiaoMi".equalsIgnoreCase(brand)) {
      uploadToken(context, PushType.XIAOMI, token);
    }
  }

  private void uploadOppo(Context context) {
    String token = OppoPushLoader.pushToken;
    if (!TextUtils.isEmpty(token)) {
      // Oppo and Vivo are gated by their SDKs' support checks rather than by manufacturer.
      if (HeytapPushManager.isSupportPush(context)) {
        uploadToken(context, PushType.OPPO, token);
      }
    }
  }

  private void uploadVivo(Context context) {
    String token = VIVOPushLoader.sToken;
    if (!TextUtils.isEmpty(token)) {
      if (PushClient.getInstance(context).isSupport()) {
        uploadToken(context, PushType.VIVO, token);
      }
    }
  }

  private void uploadToken(Context context, PushType pushType, String token) {
    // Hands the vendor type and token to RongCloud's PushManager.
    PushManager.getInstance().onReceiveToken(context, pushType, token);
  }
}
