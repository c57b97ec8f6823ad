/*
 * Bridges Dart calls to the NvwaConnSdk messaging API and sends its events back over the same
 * channel. onMethodCall picks a handler by method name, and each handler reads its arguments,
 * calls the SDK and answers true at once. Real outcomes arrive later: received messages go through
 * onReceiveMessage as subscribeMessageCallBack, and send results go through SendMsgCallback as the
 * matching CallBack method, keyed by the caller's messageID. The saved channel is the shared
 * state, so saveChannel must run before any subscription delivers a message or any send starts.
 */
package com.obronix.common.connsdk.connsdk_plugin;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellara.conn.extend.send.Callback;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.nvwaconnsdk.api.NvwaConnSdk;
import com.obronix.common.core.common_plugin.MainThreadUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnsdkWrapper {
    private static final String TAG = "ConnsdkWrapper";

    private Context mContext;
    /**
     * Incoming messages read this field at delivery time, while a send captures its value when the
     * send starts.
     */
    private MethodChannel mChannel;

    //全局广播的key
    static final String GlobalBroadcast = "global";

    //方法名
    static final String subscribeMessage = "subscribeMessage";
    /**
     * onMethodCall never dispatches the CallBack names. They are the method names this class
     * invokes on Dart.
     */
    static final String subscribeMessageCallBack = "subscribeMessageCallBack";
    static final String unsubscribeMessage = "unsubscribeMessage";
    static final String subscribeGlobalBroadcast = "subscribeGlobalBroadcast";
    static final String unsubscribeGlobalBroadcast = "unsubscribeGlobalBroadcast";
    static final String sendMessageToScene = "sendMessageToScene";
    static final String sendMessageToSceneCallBack = "sendMessageToSceneCallBack";
    static final String sendMessageToUser = "sendMessageToUser";
    static final String sendMessageToUserCallBack = "sendMessageToUserCallBack";

    //注册订阅的topic
    static final String SubscribeIDKey = "subscribeID";
    //发送消息的ID，发送结果回调时带回
    static final String MessageIDKey = "messageID";
    //消息内容
    static final String ContentKey = "content";
    //发送的目标ID
    static final String TargetIDKey = "targetID";

    static final String ErrorCodeKey = "code";
    static final String ErrorMsgKey = "msg";

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, under
     * class-initialization locking, so every plugin instance and engine shares one wrapper.
     */
    private static class InstanceHolder {
        static ConnsdkWrapper instance = new ConnsdkWrapper();
    }

    public static ConnsdkWrapper getInstance() {
        return InstanceHolder.instance;
    }

    public void saveContext(Context context) {
        this.mContext = context;
    }

    public void saveChannel(MethodChannel channel) {
        this.mChannel = channel;
    }

    /**
     * Unknown names get notImplemented. Both send methods share sendMessage, which checks the name
     * again to pick the scene or user route.
     */
    public void onMethodCall(MethodCall call, Result result) {
        if (call.method.equals(subscribeMessage)) {
            subscribeMessage(call, result);
        } else if (call.method.equals(unsubscribeMessage)) {
            unsubscribeMessage(call, result);
        } else if (call.method.equals(subscribeGlobalBroadcast)) {
            subscribeGlobalBroadcast(result);
        } else if (call.method.equals(unsubscribeGlobalBroadcast)) {
            unsubscribeGlobalBroadcast(result);
        } else if (call.method.equals(sendMessageToScene)) {
            sendMessage(call, result);
        } else if (call.method.equals(sendMessageToUser)) {
            sendMessage(call, result);
        } else {
            result.notImplemented();
        }
    }

    private void sendMessage(MethodCall call, Result result) {
        // Throws ClassCastException or NullPointerException if arguments are missing, messageID is
        // absent, or messageID is not a number (Dart sends small ints as Integer).
        HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
        String targetID = (String) arguments.get(TargetIDKey);
        long messageID = ((Number) arguments.get(MessageIDKey)).longValue();
        Map<String, Object> contentJson = (Map<String, Object>) arguments.get(ContentKey);

        // On the user route, targetID must be decimal digits: "10086" becomes 10086L, while a
        // non-numeric string makes Long.parseLong throw NumberFormatException before anything is
        // sent.
        if (call.method.equals(sendMessageToScene)) {
            NvwaConnSdk.getInstance().sendMessageToScene(targetID, contentJson, new SendMsgCallback(messageID, mChannel, sendMessageToSceneCallBack));
        } else if (call.method.equals(sendMessageToUser)) {
            NvwaConnSdk.getInstance().sendMessageToUser(Long.parseLong(targetID), contentJson, new SendMsgCallback(messageID, mChannel, sendMessageToUserCallBack));
        }

        // True only means the send was handed to the SDK. Success or failure arrives later through
        // SendMsgCallback.
        result.success(true);
    }

    private void unsubscribeGlobalBroadcast(Result result) {
        NvwaConnSdk.getInstance().unRegisterBroadcastConnMsg();
        result.success(true);
    }

    private void subscribeGlobalBroadcast(Result result) {
        // Every global broadcast is reported through onReceiveMessage, in the same shape as a
        // subscribed message.
        NvwaConnSdk.getInstance().registerBroadcastConnMsg(new ConnMsgListener() {
            @Override
            public void onHandleMessage(final String topic, final MsgItemResEntity msg) {
                onReceiveMessage(msg);
            }
        });
        result.success(true);
    }

    private void unsubscribeMessage(MethodCall call, Result result) {
        HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
        String scene = (String) arguments.get(SubscribeIDKey);
        // Uses the one-argument overload with the subscribeID that was given at subscribe time.
        NvwaConnSdk.getInstance().unRegisterBroadcastConnMsg(scene);
        result.success(true);
    }

    private void subscribeMessage(MethodCall call, Result result) {
        HashMap<String, Object> arguments = (HashMap<String, Object>) call.arguments;
        String scene = (String) arguments.get(SubscribeIDKey);
        NvwaConnSdk.getInstance().registerBroadcastConnMsg(scene, new ConnMsgListener() {
            @Override
            public void onHandleMessage(final String topic, final MsgItemResEntity msg) {
                onReceiveMessage(msg);
            }
        });
        result.success(true);
    }

    /**
     * Builds a {content, subscribeID} map from a received message. content is the JSON text of the
     * body's "c" member. The ID is the first entry of "uids" for type "nvwa.c.thin", and the
     * message's liveid for any other type. A null body is dropped silently, and a body that is not
     * an object or lacks "c" or "uids" throws inside the try and is only printed. Example: type
     * "nvwa.c.thin" with body {"c":{"a":1},"uids":[42,7]} gives content {"a":1} and subscribeID
     * "42".
     */
    private void onReceiveMessage(MsgItemResEntity msgItemResEntity) {
        try {
            if (msgItemResEntity.body != null) {
                JsonObject body = msgItemResEntity.body.getAsJsonObject();
                JsonElement content = body.get("c");
                final Map<String, Object> rsp = new HashMap<>();
                rsp.put(ContentKey, content.toString());
                String subscribeId = "";
                if ("nvwa.c.thin".equals(msgItemResEntity.type)) {
                    JsonArray uids = body.get("uids").getAsJsonArray();
                    if (uids != null && uids.size() > 0) {
                        // toString gives JSON text, so a string uid keeps its quotes while a
                        // numeric uid becomes plain digits.
                        subscribeId = uids.get(0).toString();
                    }
                } else {
                    subscribeId = msgItemResEntity.liveid;
                }
                rsp.put(SubscribeIDKey, subscribeId);
                // Flutter requires invokeMethod on the platform main thread, and the listener's
                // thread is not fixed here, so the call is posted through MainThreadUtil.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod(subscribeMessageCallBack, rsp);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clears the detaching engine's handler only, not that of a later engine's saved channel.
        new MethodChannel(binding.getBinaryMessenger(), "com.wellara.nvwa/connsdk_plugin").setMethodCallHandler(null);
    }

    /**
     * Carries one send's messageID, channel and reply method name, so the outcome can be matched
     * to the Dart call that started it.
     */
    private static class SendMsgCallback implements Callback {

        long messageId;
        MethodChannel channel;
        String methodName;

        public SendMsgCallback(long messageId, MethodChannel methodChannel, String methodName) {
            this.messageId = messageId;
            this.channel = methodChannel;
            this.methodName = methodName;
        }

        @Override
        public void onFail(int errCode, Throwable throwable) {
            sendMessageCallback(errCode, throwable == null ? "send fail" : throwable.getMessage());
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            sendMessageCallback(0, "send success");
        }

        /**
         * Both outcomes produce {messageID, code, msg}, where code 0 means success. Example: send
         * 7 failing with errCode 3 and a null throwable gives {messageID: 7, code: 3, msg: "send
         * fail"}.
         */
        private void sendMessageCallback(int code, String reason) {
            final Map<String, Object> result = new HashMap<>();
            result.put(MessageIDKey, messageId);
            result.put(ErrorCodeKey, code);
            result.put(ErrorMsgKey, reason);

            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channel.invokeMethod(methodName, result);
                }
            });
        }
    }
}
