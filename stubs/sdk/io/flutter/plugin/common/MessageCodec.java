// Stand-in for Flutter's MessageCodec (io.flutter.plugin.common). The in-process stand-in passes
// messages as they are, so a codec only names the encoding a channel was declared with.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
