package com.quavatro.ikpush.track.entity;

/**
 * Track event push_switch_moni: whether the app's notifications are on ("on") or off ("off").
 */
public class TrackPushSwitchMoni {
    public String status;
}
