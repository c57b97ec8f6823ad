/*
 * Exposes a method channel through which Dart sets a stored switch value and edits the shared
 * filterMap of the Trackers singleton. The constructor is private, so the single instance is built
 * lazily through a holder class and reached with getInstance(). onAttachedToEngine must run before
 * any call, because it creates the channel and makes this object its handler. Each call is logged,
 * dispatched by method name, and answered with success or notImplemented. Both tracking handlers
 * catch their own exceptions and still answer success, so Dart never receives an error from them.
 */
package io.flutter.plugins;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RlCommonBridgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private static final String NAME = "com.talrivan.cupid/commonBridge";

    /**
     * The holder class is initialized only on the first getInstance() call, and JVM class
     * initialization makes that single construction thread-safe without locking.
     */
    private static class SingleHolder{
        private static final RlCommonBridgePlugin cBridgePlugin = new RlCommonBridgePlugin();
    }

    private RlCommonBridgePlugin(){}

    public static RlCommonBridgePlugin getInstance() {
        return SingleHolder.cBridgePlugin;
    }

    /**
     * Public and replaced on every engine attach, so it refers to the channel of the most recently
     * attached engine.
     */
    public MethodChannel channel;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts as "0" and is overwritten with the "bugly_enable" argument, which becomes null if
     * Dart omits that key.
     */
    public String enableBuglySwitch = "0";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        IKLog.i(NAME,"CommonBridgePlugin onMethodCall method="+call.method,new Object[0]);

        switch (call.method) {

            case "setBuglySwitchEnable":
                enableBuglySwitch = call.argument("bugly_enable");
                IKLog.i("bugly设置","setBuglySwitchEnable enableBuglySwitch="+enableBuglySwitch,new Object[0]);
                result.success("");
                break;
            case "setZTSomeTrackEnable":
                setZTSomeTrackEnable(call, result);
                break;
            case "setZTFilterTrack":
                setZTFilterTrack(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void setZTSomeTrackEnable(MethodCall call, MethodChannel.Result result) {
        try {
            String enable = call.argument("setZTSomeTrackEnable");
            IKLog.i("原生log","CommonBridgePlugin setZTSomeTrackEnable enable="+enable,new Object[0]);
            // The four fixed ids are added on every call, before the flag is examined.
            RlCommonBridgePlugin.getInstance().setZTSomeTraceFilter();
            // With "0" the whole map is cleared, removing the four ids just added and any added by
            // setZTFilterTrack; any other value, null included, leaves them in. Example: "1"
            // leaves at least four entries, while "0" leaves none.
            if (!TextUtils.isEmpty(enable) && TextUtils.equals("0",enable)){
                Trackers.getInstance().filterMap.clear();
            }
        }catch (Exception e){
            IKLog.i("❌❌wu setZTSomeTrackEnable","e="+e,new Object[0]);
        }
        result.success(null);
    }

    private void setZTFilterTrack(MethodCall call, MethodChannel.Result result) {
        try {
            String eid = call.argument("track_eid");
            String filter = call.argument("track_enable");
            IKLog.i("原生log","CommonBridgePlugin setZTFilterTrack eid="+eid+" ;track_enable="+filter,new Object[0]);
            // A null or empty id makes the call a no-op apart from the log line and the reply.
            if (!TextUtils.isEmpty(eid)){
                // Only exactly "0" removes the id; any other value, including a missing argument
                // (null), stores the id as both key and value. Example: eid "a" with track_enable
                // null puts "a" mapped to "a".
                if (TextUtils.equals(filter,"0")){
                    Trackers.getInstance().filterMap.remove(eid);
                }else{
                    Trackers.getInstance().filterMap.put(eid,eid);
                }
            }
        }catch (Exception e){
            IKLog.i("❌❌wu setZTFilterTrack","e="+e,new Object[0]);
        }
        result.success(null);
    }

    public void setZTSomeTraceFilter(){
        Trackers.getInstance().filterMap.put("link_ca_backup","link_ca_backup");
        Trackers.getInstance().filterMap.put("link_ca_connect","link_ca_connect");
        Trackers.getInstance().filterMap.put("link_ca_unsubscribe","link_ca_unsubscribe");
        Trackers.getInstance().filterMap.put("moni_network","moni_network");
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

}
