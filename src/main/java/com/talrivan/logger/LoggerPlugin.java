/*
 * Serves a Flutter method channel named "logger" that answers a platform-version query and
 * forwards log calls to IKLogRecorder. onMethodCall replies to "log" immediately and posts a
 * LogInfo to a Handler on the plugin's own HandlerThread. There, handleMessage chooses the
 * recorder method by level, so recording happens off the calling thread, in the order the calls
 * arrive. Each plugin instance starts its own thread in the constructor.
 */
package com.talrivan.logger;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class LoggerPlugin implements FlutterPlugin, MethodCallHandler ,Handler.Callback{
  private static final int MSG_RECORD_LOG = 0xff00;
  /**
   * These are the level values sent from Dart in the "level" argument; handleMessage drops any
   * value outside 0 to 3.
   */
  private static final int LEVEL_DEBUG = 0;
  private static final int LEVEL_INFO = 1;
  private static final int LEVEL_WARN = 2;
  private static final int LEVEL_ERROR = 3;
  private  final Handler mHandler;
  /**
   * Static, so a second registration replaces it; onDetachedFromEngine clears the channel of the
   * engine that detaches.
   */
  static MethodChannel channel;

  public LoggerPlugin () {
    HandlerThread handlerThread = new HandlerThread("LoggerPlugin_Thread");
    handlerThread.start();
    // The handler runs on the new thread's looper with this object as its callback, so
    // handleMessage executes on that thread.
    mHandler = new Handler(handlerThread.getLooper(),this);
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "logger");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    new MethodChannel(binding.getBinaryMessenger(), "logger").setMethodCallHandler(null);
  }

  // Registration through the v1 embedding's Registrar.
  public static void registerWith(Registrar registrar) {
    channel = new MethodChannel(registrar.messenger(), "logger");
    // Each v1 registration builds a new plugin instance, and with it a new HandlerThread.
    channel.setMethodCallHandler(new LoggerPlugin());
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if(call.method.equals("log")) {
      ikLog(call,result);
    } else {
      result.notImplemented();
    }
  }

  private void ikLog(@NonNull MethodCall call, @NonNull Result result) {
    // A missing level falls back to debug; tag and log may be null and are passed on unchanged.
    int level = LEVEL_DEBUG;
    if (call.argument("level") != null) {
      level = call.argument("level");
    }
    String tag = call.argument("tag");
    String log = call.argument("log");
    // result.success is sent before the message is recorded, so the Dart side does not wait for
    // the write.
    Message.obtain(mHandler, MSG_RECORD_LOG, new LogInfo(level, tag, log)).sendToTarget();
    result.success(null);

  }

  @Override
  public boolean handleMessage(@NonNull Message msg) {
    if (MSG_RECORD_LOG == msg.what) {
      LogInfo logInfo = (LogInfo) msg.obj;
      switch (logInfo.level) {
        case LEVEL_DEBUG:
          IKLogRecorder.d(logInfo.tag, logInfo.log);
          break;
        case LEVEL_INFO:
          IKLogRecorder.i(logInfo.tag, logInfo.log);
          break;
        case LEVEL_WARN:
          IKLogRecorder.w(logInfo.tag, logInfo.log);
          break;
        case LEVEL_ERROR:
          IKLogRecorder.e(logInfo.tag, logInfo.log);
          break;
      }
    }
    // Returning false lets the Handler go on to its own handleMessage, which does nothing for a
    // plain Handler like this one.
    return false;
  }

  private static class LogInfo {
    int level;
    String tag;
    String log;
    public LogInfo(int level, String tag, String log) {
      this.level = level;
      this.tag = tag;
      this.log = log;
    }
  }
}
