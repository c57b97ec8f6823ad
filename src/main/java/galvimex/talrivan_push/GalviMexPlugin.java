/*
 * Bridges a Flutter method channel to a native push SDK and a long-lived connection adapter.
 * Either onAttachedToEngine or registerWith creates the channel named PLUGIN_NAME and hands its
 * calls to onMethodCall, which dispatches on the method name to the helpers below. bindUserId and
 * unBindUserId tie push registration to a user id through PushFacade. connectLongConnection and
 * closeLongConnection start and stop ConnAdapter. registerPushListener installs a listener that
 * logs incoming messages and, on a tapped notification from one of the listed push types, forwards
 * the link and opens a VIEW activity.
 */
package galvimex.talrivan_push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.wellara.conn.adapter.ConnAdapter;
import com.talrivan.cupid.push.PushLinkExtractor;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;

/**
 * GalviMexPlugin
 */
public class GalviMexPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String TAG = "GalviMexPlugin";

    public static final String PLUGIN_NAME = "com.talrivan.cupid/talrivan_push";

    /**
     * The MethodChannel that will the communication between Flutter and native Android
     *
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private MethodChannel mMethodChannel;
    private Application mContext;
    public static final String RELEASE_DOMAIN = "https://api.pushservice.example";
    public static final String DEV_DOMAIN = "https://devapi.pushservice.example";

    public static final String REGISTER_PATH = "/api/push/register";
    public static final String REGISTER_DEVICE_PATH = "/api/push/device/register";

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mMethodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), PLUGIN_NAME);
        mMethodChannel.setMethodCallHandler(this);
        mContext = (Application) flutterPluginBinding.getApplicationContext();
    }

    // Registration through the older plugin API; does the same setup as onAttachedToEngine.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        GalviMexPlugin galviMexPlugin = new GalviMexPlugin();
        galviMexPlugin.mContext = (Application) registrar.context();
        MethodChannel channel = new MethodChannel(registrar.messenger(), PLUGIN_NAME);
        channel.setMethodCallHandler(galviMexPlugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("registerPushListener")) {
            registerPushListener();
            result.success(null);
        } else if(call.method.equals("bindUserId")) {
            // The argument arrives boxed and is unboxed when passed to the int parameter, so a
            // call without "userId" throws a NullPointerException before any result is sent.
            Integer userId = call.argument("userId");
            registerWhenLogin(userId);
            // Replies 0 whatever the facade did, so the Dart side gets no failure signal here.
            result.success(0);
        } else if(call.method.equals("unBindUserId")) {
            Integer userId = call.argument("userId");
            unRegisterWhenLogout(userId);
            result.success(0);
        } else if(call.method.equals("connectLongConnection")) {
            Integer userId = call.argument("userId");
            connectLongConnection(userId);
            result.success(null);
        } else if(call.method.equals("closeLongConnection")) {
            closeLongConnection();
            result.success(null);
        } else {
            // Unknown method names surface on the Dart side as a MissingPluginException.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      // Detaching clears the handler so the engine no longer routes calls to this instance.
      mMethodChannel.setMethodCallHandler(null);
    }

    public static void registerPushListener() {
        PushFacade.getInstance().registerPushListener(new PushListener() {

            @Override
            public void onReceive(Context context, int type, JSONObject msg) {
                // Raw messages are only logged; nothing is forwarded to Flutter.
                Log.i(TAG, type + ":msg=" + msg.toString());
            }

            @Override
            public void onNotification(Context context, int type, String content) {
                Log.i(TAG, type + ":link=" + content);
                // Only the five listed push types open a screen; any other type falls to default
                // and is only logged.
                switch (type) {
                    case MiPushLoader.PUSH_TYPE_MI_PUSH:
                    case HuaWeiPushLoader.PUSH_TYPE_HMS:
                    case OppoPushLoader.PUSH_TYPE_OPPO:
                    case VIVOPushLoader.PUSH_TYPE_VIVO:
                    case HonorPushLoader.PUSH_TYPE_HONOR_PUSH:
                        // The link is handed to PushLinkExtractor before the activity is launched.
                        PushLinkExtractor.getInstance().sendPushLinkIfNotNull(content);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra("isInkePush", true);
                        intent.putExtra("link", content);
                        intent.setData(Uri.parse(String.format("rong://%s/push_message/%s", context.getPackageName(), content)));
                        // The context passed in need not be an Activity, and starting an activity
                        // from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void registerWhenLogin(int uid) {
        PushFacade.getInstance().registerWhenLogin(uid);
    }

    public static void unRegisterWhenLogout(int uid) {
        PushFacade.getInstance().unRegisterWhenLogout(uid);
    }

    private void connectLongConnection(int uid) {
        ConnAdapter.start(uid);
    }

    private void closeLongConnection() {
        ConnAdapter.stop();
    }

}
