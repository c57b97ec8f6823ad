// Stand-in for Flutter's BasicMessageChannel (io.flutter.plugin.common): plain messages from Java to
// Dart over a named channel, in-process.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(T message) {
        send(message, null);
    }

    public void send(T message, Reply<T> callback) {
        messenger.sendToDart(name, "message", null, message, callback);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
