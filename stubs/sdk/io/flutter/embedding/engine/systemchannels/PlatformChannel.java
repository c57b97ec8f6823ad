// Stand-in for Flutter's PlatformChannel (io.flutter.embedding.engine.systemchannels): the system
// channel "flutter/platform" whose calls a PlatformMessageHandler (the PlatformPlugin) answers.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class PlatformChannel {
    public PlatformMessageHandler platformMessageHandler;

    public PlatformChannel(DartExecutor dartExecutor) {
    }

    public void setPlatformMessageHandler(PlatformMessageHandler platformMessageHandler) {
        this.platformMessageHandler = platformMessageHandler;
    }

    public interface PlatformMessageHandler {
        void setPreferredOrientations(int androidOrientation);

        void popSystemNavigator();
    }
}
