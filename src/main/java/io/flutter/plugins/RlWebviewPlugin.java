/*
 * Lets Dart open, script and close an in-app web page hosted by RlH5Activity, with EventBus
 * carrying messages between this plugin and that page. Dart calls become EventBus posts
 * (run-JavaScript and finish events) or an activity launch. JSCallEvent posts from the page are
 * forwarded to Dart as javascriptChannelMessage. The channel lives in a static field shared by all
 * instances, so forwarded messages go out on whichever channel was created last.
 */
package io.flutter.plugins;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talrivan.cupid.webview.RlH5Activity;
import com.talrivan.cupid.webview.model.H5ActivityParams;
import com.talrivan.cupid.webview.model.JSCallEvent;
import com.talrivan.cupid.webview.model.RlEvaluateJSEvent;
import com.talrivan.cupid.webview.model.RlFinishEvent;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RlWebviewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private static final String NAME = "plugins.yitaorelian.com/webview";

  public static void registerWith(FlutterActivity activity) {
    // There is no hasPlugin check: each call builds a new instance and replaces the static
    // channel.
    methodChannel = new MethodChannel(activity.getFlutterView(), NAME);
    RlWebviewPlugin instance = new RlWebviewPlugin();
    instance.mContext = activity;
    methodChannel.setMethodCallHandler(instance);
  }

  private Context mContext;
  static MethodChannel methodChannel;

  public RlWebviewPlugin() {
    // Registering in the constructor means every instance receives JSCallEvent posts from the
    // moment it is created.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    methodChannel = new MethodChannel(binding.getBinaryMessenger(), NAME);
    methodChannel.setMethodCallHandler(this);
    mContext = binding.getApplicationContext();
    // EventBus rejects registering the same subscriber twice, so the registration made in the
    // constructor is checked first.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // A fresh channel on the same name clears the handler without touching the static field;
    // release then stops event delivery.
    new MethodChannel(binding.getBinaryMessenger(), NAME).setMethodCallHandler(null);
    release();
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "canLaunch":
        canLaunch(call, result);
        break;
      case "launch":
        launch(call, result);
        break;
      case "closeWebView":
        closeWebView(call, result);
        break;
      case "evaluateJavascript":
        evaluateJavascript(call, result);
        break;
      default:
        result.notImplemented();
    }
  }

  /**
   * Runs on the main thread, as platform channel calls require. Each page message is wrapped as a
   * map with the single key message.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(JSCallEvent event) {
    if (event != null) {
      try {
        Map<String, Object> map = new HashMap<>();
        map.put("message", event.data);
        methodChannel.invokeMethod("javascriptChannelMessage", map);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void evaluateJavascript(MethodCall call, MethodChannel.Result result) {
    if (call == null) {
      return;
    }
    // The arguments must be a map. The script is posted only when jscode is non-empty, but Dart
    // gets success either way.
    Map<String, Object> data = (Map<String, Object>) call.arguments;
    String jsCode = (String) data.get("jscode");
    if (!TextUtils.isEmpty(jsCode)) {
      RlEvaluateJSEvent evaluateJSEvent = new RlEvaluateJSEvent(jsCode);
      EventBus.getDefault().post(evaluateJSEvent);
    }
    result.success(null);
  }

  public void release() {
    EventBus.getDefault().unregister(this);
  }

  private void closeWebView(MethodCall call, MethodChannel.Result result) {
    RlFinishEvent finishEvent = new RlFinishEvent();
    EventBus.getDefault().post(finishEvent);
    // Answers with an empty string rather than null.
    result.success("");
  }

  private void launch(MethodCall call, MethodChannel.Result result) {
    if (mContext == null) {
      return;
    }

    H5ActivityParams params = new H5ActivityParams();
    // Each argument is read straight into H5ActivityParams; an absent key makes call.argument
    // return null.
    params.url = call.argument("url");
    params.title = call.argument("title");
    params.needAtom = call.argument("needAtom");
    params.needShowNativeTitleBar = call.argument("needShowNativeTitleBar");
    params.fitSystemUI = call.argument("fitSystemUI");
    RlH5Activity.openLink(mContext, params);

    result.success(true);
  }

  private void canLaunch(MethodCall call, MethodChannel.Result result) {
    String url = call.argument("url");
    boolean canLaunch = !TextUtils.isEmpty(url) && url.startsWith("http");
    result.success(canLaunch);
  }
}
