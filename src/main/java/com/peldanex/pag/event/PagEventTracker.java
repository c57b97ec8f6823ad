/*
 * Turns animator callbacks into maps sent through a Flutter event sink, each tagged with the
 * texture id. Every callback builds {type: animation_status, event: callback name}, and fireEvent
 * posts delivery to the main looper, because channel calls must run on the platform thread.
 */
package com.peldanex.pag.event;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public final class PagEventTracker implements PagEventListener {

    private final String textureId;
    private final EventChannel.EventSink eventSink;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PagEventTracker(String textureId, EventChannel.EventSink eventSink) {
        this.textureId = textureId;
        this.eventSink = eventSink;
    }

    public void fireEvent(final Map<String, Object> event) {
        // This changes the caller's map and replaces any texture_id it held; for textureId "7", an
        // end event arrives as {type: animation_status, event: onAnimationEnd, texture_id: "7"}.
        event.put("texture_id", textureId);
        handler.post(()->eventSink.success(event));
    }

    private void fireAnimationStatusEvent(String method) {
        Map<String, Object> event = new HashMap<>();
        event.put("type", "animation_status");
        event.put("event", method);
        fireEvent(event);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fireAnimationStatusEvent("onAnimationStart");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fireAnimationStatusEvent("onAnimationEnd");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        fireAnimationStatusEvent("onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        fireAnimationStatusEvent("onAnimationRepeat");
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Update callbacks come once per animation frame, so this sends one event per frame.
        fireAnimationStatusEvent("onAnimationUpdate");
    }
}
