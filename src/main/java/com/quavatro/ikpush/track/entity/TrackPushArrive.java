package com.quavatro.ikpush.track.entity;

/**
 * Track event push_arrive: a pass-through message that reached the app.
 */
public class TrackPushArrive {
    public String action;
    public String msgtime;
    public String source;
    public String task_id;
    public String timestamp;
    public String type;
    public String notify_enabled;
    public String busi_type;
}
