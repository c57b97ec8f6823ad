/*
 * Process-wide singleton that serves three Dart calls ("build", "userDidLogin", "userDidLogout")
 * by driving the NvwaCommonService obtained from IKFramework. It also pushes connection events
 * back to Dart on the saved channel. saveContext must run before "build", because build reads
 * mContext. Each "build" call creates a new observer, and that observer reads mChannel at the
 * moment each event fires.
 */
package com.obronix.common.core.common_plugin;

import android.app.Application;
import android.content.Context;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.handler.login.LoginResultEvent;
import com.wellara.core.framework.IKFramework;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class CommonWrapper {
    private Context mContext;
    private MethodChannel mChannel;

    /**
     * Lazily creates the single CommonWrapper on the first getInstance call.
     */
    private static Singleton<CommonWrapper> singleton = new Singleton<CommonWrapper>() {
        @Override
        protected CommonWrapper create() {
            return new CommonWrapper();
        }
    };

    public static CommonWrapper getInstance() {
        return singleton.get();
    }

    public void saveContext(Context context) {
        mContext = context;
    }

    public void saveChannel(MethodChannel channel) {
        mChannel = channel;
    }

    /**
     * Dispatches on the method name, and any name other than the three handled ones is answered
     * with notImplemented.
     */
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("build")) {
            NvwaConfigBuilder builder = new NvwaConfigBuilder();
            // The arguments must arrive as a map, or the cast throws before any result is sent.
            HashMap<String, Object> agrs = (HashMap<String, Object>)call.arguments;
            // Flutter's standard codec delivers Dart ints that fit in 32 bits as Integer, so the
            // Integer casts of "session" and "isPublicEnv" rely on small values. Both URLs are
            // left empty, so only the two hosts are configured.
            builder.setAppKey((String)agrs.get("appKey"))
                    .setConnectionSession((Integer)agrs.get("session"))
                    .setCv((String)agrs.get("cv"))
                    .setPublicUrl("")
                    .setTestUrl("")
                    .setPublicHost((String)agrs.get("host"))
                    .setTestHost((String)agrs.get("testHost"))
                    .setIsPublicEnv((Integer)agrs.get("isPublicEnv"))
                    .setConnStateObserver(new CommonPluginConnStateObserver())
                    .build();
            // The config data must be stored before startRefreshConfig runs, because the refresh
            // uses the URL and observer stored here.
            IKFramework.getInstance().getService(NvwaCommonService.class).setConnRefreshConfigData((Application)mContext.getApplicationContext(), builder);
            IKFramework.getInstance().getService(NvwaCommonService.class).startRefreshConfig();
            result.success(null);
        } else if (call.method.equals("userDidLogin")) {
            Map<String, Object> agrs = (HashMap<String, Object>)call.arguments;
            // Parsing through toString accepts a numeric or a string userID; for example, 42 or
            // "42" both give 42L.
            long uid = Long.parseLong(agrs.get("userID").toString());
            IKFramework.getInstance().getService(NvwaCommonService.class).onLogin(uid, (String)agrs.get("session"));
            result.success(null);
        } else if (call.method.equals("userDidLogout")) {
            IKFramework.getInstance().getService(NvwaCommonService.class).logout();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clears the detaching engine's handler only; mChannel stays set, so connection events
        // still reach Dart after detach.
        new MethodChannel(binding.getBinaryMessenger(), "com.wellara.nvwa/common_plugin").setMethodCallHandler(null);
    }

    /**
     * These are the method names invoked on the Dart side, one for each forwarded connection
     * event.
     */
    private String onConnectSuccess = "onConnectSuccess";
    private String onConnectFail = "onConnectFail";
    private String onConnectBreak = "onConnectBreak";
    private String onLoginResult = "onLoginResult";
    private String onExceptionCaught = "onExceptionCaught";
    /**
     * Inner, non-static class, so it can reach the wrapper's mChannel. Callbacks with empty bodies
     * send nothing to Dart.
     */
    class CommonPluginConnStateObserver implements ConnStateObserver {
        @Override
        public void onConnectStart() {
        }

        @Override
        public void onChannelActive() {
        }

        @Override
        public void onConnectSuccess(ConnSocketAddress addr, long cost) {
            Map<Object, Object> map = new HashMap<>();
            // The address is sent as a Gson JSON string, because the channel codec cannot encode
            // the object itself.
            map.put("addr", GsonManager.getInstance().toJson(addr));
            map.put("cost", cost);
            invokeMethod(onConnectSuccess, map);
        }

        @Override
        public void onConnectFailed(Throwable throwable, long cost) {
            Map<Object, Object> map = new HashMap<>();
            // The message can be null when the throwable carries none, and it is then sent as
            // null.
            map.put("message", throwable.getMessage());
            map.put("cost", cost);
            invokeMethod(onConnectFail, map);
        }

        @Override
        public void onConnectCanceled(ConnSocketAddress addr, long cost) {
        }

        @Override
        public void onChannelInActive() {
            // A channel going inactive is reported to Dart as a connection break with no
            // arguments.
            invokeMethod(onConnectBreak, null);
        }

        @Override
        public void onChannelRead(InkeProtocol protocol) {

        }

        @Override
        public void onUserEvent(Object object) {
            // Only LoginResultEvent objects are forwarded, and any other user event is dropped.
            if (object instanceof LoginResultEvent) {
                Map<Object, Object> map = new HashMap<>();
                map.put("success", ((LoginResultEvent)object).success);
                invokeMethod(onLoginResult, map);
            }
        }

        @Override
        public void onExceptionCaught(Throwable throwable) {
            Map<Object, Object> map = new HashMap<>();
            map.put("message", throwable.getMessage());
            invokeMethod(onExceptionCaught, map);
        }

        @Override
        public void onShutdown() {

        }

        /**
         * Drops the event when no channel has been saved yet. Otherwise it makes sure invokeMethod
         * runs on the main thread, as Flutter channels require, and posts the call there when the
         * callback arrives on another thread.
         */
        private void invokeMethod(final String method, final Map<Object, Object> arguments) {
            if (mChannel == null) {
                return;
            }
            if (MainThreadUtil.isOnUiThread()) {
                mChannel.invokeMethod(method, arguments);
            } else {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod(method, arguments);
                    }
                });
            }
        }
    }
}
