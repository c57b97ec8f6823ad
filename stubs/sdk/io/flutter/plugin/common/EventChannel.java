// Stand-in for Flutter's EventChannel (io.flutter.plugin.common): a stream of events from Java to
// Dart over a named channel; Dart's listen and cancel reach the StreamHandler.
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public EventChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this(messenger, name);
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setChannelHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
