/*
 * Flutter bridge for ShuzilmAgent. The method channel answers init, getSmid, getStatus and getOaid
 * from Dart, and the event channel pushes each id as a one-key JSON string. The plugin observes
 * the agent between onAttachedToEngine and onDetachedFromEngine; agent callbacks arrive in update,
 * which forwards them to eventSink through notifyChanged. status records how far the last getSmid
 * request got, and update moves it to done once an smid is delivered.
 */
package com.talrivan.cupid.shuzilm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.leon.channel.helper.ChannelReaderUtil;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Observable;
import java.util.Observer;

public class ShuzilmPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, Observer {
    private static final String TAG = "ShuzilmPlugin";
    private Context context;
    /**
     * Holds one of the Status values, or "" until getSmid is first called.
     */
    private String status = "";

    interface Status {
        String START_SMID = "start_request_smid";
        String DONE_SMID = "done_request_smid";
        String WAIT_SMID = "wait_response_smid";
    }

    private MethodChannel mMethodChannel;
    private EventChannel.EventSink eventSink;
    private EventChannel mEventChannel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan.cupid/shuzilm");
        mMethodChannel.setMethodCallHandler(this);
        mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan.cupid/shuzilmEvent");
        mEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // Replays ids the agent already cached, since their callbacks may have fired
                // before Dart started listening.
                eventSink = events;
                //初始化，如果已经有值了，也通知一下
                String smid = ShuzilmAgent.getInstance().getSmid();
                if (!TextUtils.isEmpty(smid)) {
                    notifyChanged("smid", smid);
                }
                String oaid = ShuzilmAgent.getInstance().getOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    notifyChanged("oaid", oaid);
                }
            }

            @Override
            public void onCancel(Object arguments) {
                // With no sink, notifyChanged returns false and updates are dropped, though the
                // agent keeps the value for the next onListen.
                eventSink = null;
            }
        });
        // The plugin observes the agent singleton while attached to the engine.
        // Detaching from the engine removes it.
        ShuzilmAgent.getInstance().addObserver(this);
        IKLog.i(TAG, "onAttachedToEngine");
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handlers and removing the observer stops Dart calls and agent updates from
        // reaching a detached plugin.
        mMethodChannel.setMethodCallHandler(null);
        mEventChannel.setStreamHandler(null);
        ShuzilmAgent.getInstance().deleteObserver(this);
        IKLog.i(TAG, "onDetachedFromEngine");

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "init":
                // Only configures the SDK and replies at once with null; no case in this switch
                // starts an id lookup.
                ShuzilmAgent.getInstance().init(context);
                result.success(null);
                break;
            case "getSmid":
                handleGetSmid(call, result);
                break;
            case "getStatus":
                handleGetStatus(call, result);
                break;
            case "getOaid":
                handleGetOaid(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleGetStatus(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        result.success(status);
    }

    private void handleGetSmid(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // status moves to START, then to DONE if an smid is found in the agent or the AtomManager
        // model. Otherwise it moves to WAIT after replying "", and a later update can then move
        // WAIT to DONE.
        status = Status.START_SMID;
        String smid = ShuzilmAgent.getInstance().getSmid();
        if (TextUtils.isEmpty(smid)) {
            smid = AtomManager.getInstance().getAtomModel().getSmid();
            IKLog.i(TAG, "get smid from AtomManager:" + smid);
        }
        IKLog.i(TAG, "handleGetSmid：smid=" + smid);
        if (!TextUtils.isEmpty(smid)) {
            status = Status.DONE_SMID;
            result.success(smid);
        } else {
            result.success("");
            status = Status.WAIT_SMID;
        }
    }

    private void handleGetOaid(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String oaid = ShuzilmAgent.getInstance().getOaid();
        if (TextUtils.isEmpty(oaid)) {
            // Unlike getSmid, this path leaves status untouched and replies with whatever the
            // fallback gives.
            oaid = AtomManager.getInstance().getAtomModel().getOaid();
            IKLog.i(TAG, "get oaid from AtomManager:" + oaid);
        }
        result.success(oaid);
    }


    private static String getChannel(Context context) {
        String channel = ChannelReaderUtil.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            // Used when the channel reader returns null or an empty string.
            channel = "TG59428";
        }
        IKLog.i(TAG, "channel=" + channel);
        return channel;
    }

    @Override
    public void update(Observable o, Object arg) {
        IKLog.i(TAG, "start update");
        // Arguments that are not a Pair are ignored. The agent publishes only Pair<String,
        // String>, so the unchecked cast holds for its updates.
        if (arg instanceof Pair) {
            Pair<String, String> pair = (Pair<String, String>) arg;
            if (pair.first != null && pair.second != null) {
                if (pair.first.equals("smid")) {
                    boolean result = notifyChanged("smid", pair.second);
                    IKLog.i(TAG, "update smid:" + pair.second + " with result:" + result + " eventSink:" + eventSink);
                    // DONE is set only if the event reached a listener; with no sink, status stays
                    // as it was.
                    if (result) {
                        status = Status.DONE_SMID;
                    }
                } else if (pair.first.equals("oaid")) {
                    notifyChanged("oaid", pair.second);
                }
            } else {
                IKLog.e(TAG, "update fail, pair element is null:" + pair);
            }
        }
    }


    /**
     * Returns true after sending: for example, key smid and value abc send {"smid": "abc"}.
     * Returns false and sends nothing when there is no sink or the value is empty.
     */
    private boolean notifyChanged(String key, String value) {
        if (eventSink != null && !TextUtils.isEmpty(value)) {
            String result = String.format("{\"%s\": \"%s\"}", key, value);
            eventSink.success(result);
            return true;
        } else {
            return false;
        }
    }
}
