// Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), which no registry
// serves. In-process and plain: channels keep their Java handlers here by name, and what Java sends
// to Dart is handed to the Dart side as it is (no codec).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Keeps the Java handler of a channel (a method, stream or message handler); null removes it. */
    void setChannelHandler(String channel, Object handler);

    /**
     * Java to Dart: kind is "method", "event", "error", "end" or "message"; reply is the
     * MethodChannel.Result or BasicMessageChannel.Reply that waits for Dart's answer, or null.
     */
    void sendToDart(String channel, String kind, String method, Object payload, Object reply);
}
