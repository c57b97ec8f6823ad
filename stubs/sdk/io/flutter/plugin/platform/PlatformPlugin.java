// Stand-in for Flutter's PlatformPlugin (io.flutter.plugin.platform): answers the platform channel
// for an Activity (orientation, closing the screen). Field names follow what the app reaches by
// reflection.
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private Activity activity;
    private PlatformChannel platformChannel;
    private final PlatformChannel.PlatformMessageHandler mPlatformMessageHandler = new PlatformChannel.PlatformMessageHandler() {
        @Override
        public void setPreferredOrientations(int androidOrientation) {
            activity.setRequestedOrientation(androidOrientation);
        }

        @Override
        public void popSystemNavigator() {
            activity.finish();
        }
    };

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.activity = activity;
        this.platformChannel = platformChannel;
        this.platformChannel.setPlatformMessageHandler(mPlatformMessageHandler);
    }

    public void destroy() {
        platformChannel.setPlatformMessageHandler(null);
    }
}
