// Stand-in for Flutter's v1 FlutterView (io.flutter.view): the view of the v1 FlutterActivity,
// which is also its messenger. It draws nothing; messages go to its engine's DartExecutor.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterView extends View implements BinaryMessenger {
    private final FlutterEngine engine;

    public FlutterView(Context context, FlutterEngine engine) {
        super(context);
        this.engine = engine;
    }

    @Override
    public void setChannelHandler(String channel, Object handler) {
        engine.getDartExecutor().setChannelHandler(channel, handler);
    }

    @Override
    public void sendToDart(String channel, String kind, String method, Object payload, Object reply) {
        engine.getDartExecutor().sendToDart(channel, kind, method, payload, reply);
    }
}
