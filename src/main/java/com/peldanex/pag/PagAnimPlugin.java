/*
 * Bridges Flutter and native PAG players. When attached to an engine, it keeps the application
 * context, the assets and the texture registry, and registers a method channel and an event
 * channel. A create_texture call builds a new player backed by a fresh surface texture, and every
 * other method is routed by texture_id to PagPlayer.callMethod. Players get currentSink, so their
 * events reach whatever sink Dart is listening with. onAttachedToEngine must run before any method
 * call, because the handler reads the fields it sets.
 */
package com.peldanex.pag;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.peldanex.pag.factory.PagFileFactory;
import com.peldanex.pag.player.PagPlayer;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Map;

public class PagAnimPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private Context context;
    private FlutterAssets flutterAssets;
    private TextureRegistry textureRegistry;
    private MethodChannel channel;

    /**
     * Set by onListen, cleared by onCancel, and read only through currentSink.
     */
    private EventChannel.EventSink sink;
    /** Hands events to whichever sink Dart listens with now; while none listens they are dropped. */
    private final EventChannel.EventSink currentSink = new EventChannel.EventSink() {
        @Override
        public void success(Object event) {
            if (sink != null) sink.success(event);
        }

        @Override
        public void error(String code, String message, Object details) {
            if (sink != null) sink.error(code, message, details);
        }

        @Override
        public void endOfStream() {
            if (sink != null) sink.endOfStream();
        }
    };

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();
        flutterAssets = flutterPluginBinding.getFlutterAssets();
        textureRegistry = flutterPluginBinding.getTextureRegistry();

        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        // These channel names must match the ones used on the Dart side, or calls and events will
        // not arrive.
        channel = new MethodChannel(binaryMessenger, "anim/pag/method");
        channel.setMethodCallHandler(this);

        EventChannel eventChannel = new EventChannel(binaryMessenger, "anim/pag/event");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        Map arguments = (Map) call.arguments;
        if (TextUtils.equals(method, "create_texture")) {
            // Dart doubles arrive as Double, integer literals as Integer.
            double width = ((Number) arguments.get("width")).doubleValue();
            double height = ((Number) arguments.get("height")).doubleValue();
            // Each create call builds its own file factory, and the value createPlayer returns is
            // sent back to Dart as the result.
            result.success(PagPlayer.createPlayer(width, height, textureRegistry.createSurfaceTexture(), new PagFileFactory(context, flutterAssets), currentSink));
        } else {
            // Any method name other than create_texture ends up here, unknown ones included, and
            // matching and replying are left to PagPlayer.
            PagPlayer.callMethod((String) arguments.get("texture_id"), method, arguments, result);
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        sink = eventSink;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        currentSink.endOfStream();
    }

    @Override
    public void onCancel(Object o) {
        sink = null;
    }
}
