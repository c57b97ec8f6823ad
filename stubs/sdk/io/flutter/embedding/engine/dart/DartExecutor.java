// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart): the engine's one
// messenger. No Dart VM runs here: the Dart side is whoever drives this object (the tests and the
// start example): Dart-to-Java calls go to the handlers Java registered by channel name, and
// everything Java sends to Dart is recorded in order (sentToDart); its method calls are answered
// as not implemented.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    private final Map<String, Sink> sinks = new ConcurrentHashMap<>();
    private final List<ToDart> sent = new ArrayList<>();
    private volatile boolean executingDart;

    /** One thing Java sent to Dart. */
    public static final class ToDart {
        public final String channel;
        public final String kind;
        public final String method;
        public final Object payload;

        ToDart(String channel, String kind, String method, Object payload) {
            this.channel = channel;
            this.kind = kind;
            this.method = method;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return channel + " " + kind + (method == null ? "" : " " + method) + " " + payload;
        }
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        executingDart = true;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    @Override
    public void setChannelHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void sendToDart(String channel, String kind, String method, Object payload, Object reply) {
        synchronized (sent) {
            sent.add(new ToDart(channel, kind, method, payload));
        }
        if (reply instanceof MethodChannel.Result) {
            ((MethodChannel.Result) reply).notImplemented();
        } else if (reply instanceof BasicMessageChannel.Reply) {
            ((BasicMessageChannel.Reply<Object>) reply).reply(null);
        }
    }

    // ---- the Dart side ----

    /** Everything Java has sent to Dart so far, in order. */
    public List<ToDart> sentToDart() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    /** Dart calls a method on a channel; as in Flutter, an exception of the handler becomes an error. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            result.notImplemented();
            return;
        }
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), android.util.Log.getStackTraceString(e));
        }
    }

    /** Dart listens on an event channel; the events the app sends are recorded in sentToDart. */
    public void listen(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            sendToDart(channel, "error", null, "No active stream to listen to", null);
            return;
        }
        Sink old = sinks.remove(channel);
        if (old != null) {
            old.active = false;
            ((EventChannel.StreamHandler) handler).onCancel(null);
        }
        Sink sink = new Sink(channel);
        sinks.put(channel, sink);
        try {
            ((EventChannel.StreamHandler) handler).onListen(arguments, sink);
        } catch (RuntimeException e) {
            sinks.remove(channel);
            sink.active = false;
            sendToDart(channel, "error", null, e.getMessage(), null);
        }
    }

    /** Dart stops listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        Sink sink = sinks.remove(channel);
        if (sink != null) {
            sink.active = false;
        }
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onCancel(arguments);
        }
    }

    private final class Sink implements EventChannel.EventSink {
        private final String channel;
        private volatile boolean active = true;

        Sink(String channel) {
            this.channel = channel;
        }

        @Override
        public void success(Object event) {
            if (active) {
                sendToDart(channel, "event", null, event, null);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (active) {
                sendToDart(channel, "error", errorCode, errorMessage, null);
            }
        }

        @Override
        public void endOfStream() {
            if (active) {
                sendToDart(channel, "end", null, null, null);
            }
        }
    }
}
