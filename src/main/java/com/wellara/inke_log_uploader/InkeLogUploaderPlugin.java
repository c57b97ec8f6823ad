/*
 * Connects a log-upload manager to Flutter, using a method channel for commands and an event
 * channel for upload progress. Dart must call init first. init checks the required name and URLs,
 * sets the user id, configures the manager, schedules a first fetch-task query, and creates the
 * main-thread handler that event reporting needs. Upload and shake listeners turn their callbacks
 * into maps or errors, post them to the main thread, and send them through the sink held between
 * onListen and onCancel. resetPath empties the manager's private path set through reflection.
 */
package com.wellara.inke_log_uploader;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.log.upload.manager.LogUploadConfig;
import com.quavatro.cyvozo.log.upload.manager.LogUploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

public class InkeLogUploaderPlugin
        implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private PluginRegistry.Registrar registrar =null;
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private EventChannel eventChannel;
    /**
     * Set in onListen and cleared in onCancel; an event posted while it is null is silently
     * dropped.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Created only by init, so the event helpers do nothing before init has run; each init call
     * replaces it.
     */
    private Handler handler;
    /**
     * Reflective handle to the manager's mPaths field, looked up on the first resetPath call and
     * reused afterwards.
     */
    private Field fPathField = null;


    /**
     * Registration for the older embedding: it wires both channel names to one instance without
     * storing the channels in its fields.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        InkeLogUploaderPlugin instance = new InkeLogUploaderPlugin();
        new MethodChannel(registrar.messenger(), "inke_log_uploader").setMethodCallHandler(instance);
        new EventChannel(registrar.messenger(), "inke_log_uploader_url").setStreamHandler(instance);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader");
        this.channel.setMethodCallHandler(this);
        this.eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader_url");
        this.eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            handler = new Handler(Looper.getMainLooper());
            // Null arguments make init fail with code "-1" before any setup takes place.
            if (call.arguments != null) {
                // Required values are checked in order, and the first missing or empty one ends
                // init with its name in the error details; for example, if both tokenUrl and uid
                // are absent, only "tokenUrl" is reported.
                final String bizName = parseParam(call, "bizName");
                if (TextUtils.isEmpty(bizName)) {
                    paramError(result, "bizName");
                    return;
                }
                final String tokenUrl = parseParam(call, "tokenUrl");
                if (TextUtils.isEmpty(tokenUrl)) {
                    paramError(result, "tokenUrl");
                    return;
                }
                final String queryStatusUrl = parseParam(call, "queryStatusUrl");
                if (TextUtils.isEmpty(queryStatusUrl)) {
                    paramError(result, "queryStatusUrl");
                    return;
                }
                final String updateResultUrl = parseParam(call, "updateResultUrl");
                if (TextUtils.isEmpty(updateResultUrl)) {
                    paramError(result, "updateResultUrl");
                    return;
                }
                // uid is not validated, so it can be an empty string when Dart omits it.
                final String uid = parseParam(call, "uid");
                // Atom setup runs only while its model has no uid yet, which keeps repeated init
                // calls from setting it up again.
                if (TextUtils.isEmpty(AtomManager.getInstance().getAtomModel().getUid())) {
                    AtomManager.getInstance().initAtom(getApplication());
                }
                AtomManager.getInstance().getAtomBuilder()
                        .setUidSid(uid, "")
                        .build();
                // The config returns the checked strings captured above, but it looks up the
                // application again each time getContext is called.
                IKLogUploadManager.getInstance().init(new LogUploadConfig() {
                    @Override
                    public Context getContext() {
                        return getApplication();
                    }

                    @Override
                    public String getBizName() {
                        return bizName;
                    }

                    @Override
                    public String getTokenUrl() {
                        return tokenUrl;
                    }

                    @Override
                    public String getUid() {
                        return uid;
                    }

                    @Override
                    public String getStatusQueryUrl() {
                        return queryStatusUrl;
                    }

                    @Override
                    public String getResultUpdateUrl() {
                        return updateResultUrl;
                    }
                });

                // On API 23 and later, the first fetch query runs once, when the main queue next
                // goes idle; returning false removes the idle handler. Older versions wait a fixed
                // 10 seconds instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            IKLogUploadManager.getInstance().queryFetchTask();
                            return false;
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IKLogUploadManager.getInstance().queryFetchTask();
                        }
                    }, 10 * 1000);
                }
                // Success is reported before the scheduled fetch query has run.
                result.success(true);
            } else {
                result.error(String.valueOf(-1),
                        "arguments can not be null!",
                        "arguments can not be null!");
            }
        } else if (call.method.equals("addPath")) {
            if (call.arguments != null) {
                // The whole argument is turned into a string with toString, so Dart should send
                // the path itself rather than a map.
                String path = call.arguments.toString();
                IKLogUploadManager.getInstance().addPath(path);
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("resetPath")) {
            try {
                if (fPathField == null) {
                    Class logUploadManagerClass = IKLogUploadManager.class;
                    // getDeclaredField finds only a field declared directly on IKLogUploadManager,
                    // not one it inherits.
                    fPathField = logUploadManagerClass.getDeclaredField("mPaths");
                    fPathField.setAccessible(true);
                }
                // The set is cleared in place, so the manager keeps its own set object; a null set
                // is left as it is.
                Set<String> paths = (Set<String>) fPathField.get(IKLogUploadManager.getInstance());
                if (paths != null) {
                    paths.clear();
                }
                result.success(true);
            } catch (NoSuchFieldException e) {
                // Both reflection failures reply through paramError, so Dart sees "parameter can
                // not be null!" as the message and the actual reason in the details.
                paramError(result, "IKLogUploadManager not found mPaths");
            } catch (IllegalAccessException e) {
                paramError(result, "mPaths Field Access fail");
            }
        } else if (call.method.equals("registerShake")) {
            // Replies true at once; the listener's start, progress, result and failure outcomes
            // reach Dart only through the event channel.
            IKLogUploadManager.getInstance().registerShake(new LogUploadListener() {
                @Override
                public void onStart() {
                    setEventSuccessResult("start", 0, "");
                }

                @Override
                public void onProgress(long total, long current) {
                    // Long arithmetic runs before the cast to int: total 200 and current 50 give
                    // 5000 / 200 = 25.
                    int progress = (int)(current * 100 / total);
                    setEventSuccessResult("progress", progress, "");
                }

                @Override
                public void onSuccess(String tokenId) {
                    // A success event carries the token id under the "url" key, with progress set
                    // to 0.
                    setEventSuccessResult("result", 0, tokenId);
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    setEventFailResult(errorCode, error);
                }
            });
            result.success(true);
        } else if (call.method.equals("unRegisterShake")) {
            IKLogUploadManager.getInstance().unRegisterShake();
            result.success(true);
        } else if (call.method.equals("confirmFetchResult")) {
            String effectUrl = parseParam(call, "effectUrl");
            if (TextUtils.isEmpty(effectUrl)) {
                paramError(result, "effectUrl");
            } else {
                IKLogUploadManager.getInstance().confirmFetchResult(effectUrl);
                result.success(true);
            }
        } else if (call.method.equals("upload")) {
            // Uses the same callback-to-event mapping as registerShake, so Dart listeners cannot
            // tell the two sources apart.
            IKLogUploadManager.getInstance().upload(new LogUploadListener() {

                @Override
                public void onStart() {
                    setEventSuccessResult("start", 0, "");
                }

                @Override
                public void onProgress(long total, long current) {
                    int progress = (int)(current * 100 / total);
                    setEventSuccessResult("progress", progress, "");
                }

                @Override
                public void onSuccess(String tokenId) {
                    setEventSuccessResult("result", 0, tokenId);
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    setEventFailResult(errorCode, error);
                }
            });
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Every success event is a map with the keys event, progress and url, built and sent on the
     * main-thread handler; that thread is where the event sink is used.
     */
    private void setEventSuccessResult(final String event, final int progress, final String url) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> result = new HashMap<>();
                    result.put("event", event);
                    result.put("progress", progress);
                    result.put("url", url);

                    if (eventSink != null) {
                        eventSink.success(result);
                    }
                }
            });
        }
    }

    /**
     * The error code becomes a string, and the message is used as both the error message and the
     * details.
     */
    private void setEventFailResult(final int errorCode, final String errMsg) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        eventSink.error(String.valueOf(errorCode), errMsg, errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    /**
     * Returns an empty string for a missing key, so a single TextUtils.isEmpty check covers both
     * an absent value and an empty one.
     */
    private String parseParam(MethodCall call, String key) {
        if (call.argument(key) != null) {
            return call.argument(key);
        }
        return "";
    }

    private void paramError(MethodChannel.Result result, String paramName) {
        result.error(String.valueOf(-1),
                "parameter can not be null!",
                paramName);
    }

    /**
     * Reflectively calls ActivityThread.currentApplication; any exception is printed and null is
     * returned.
     */
    private Application getApplication() {
        Application application = null;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        this.eventSink = null;
    }
}
