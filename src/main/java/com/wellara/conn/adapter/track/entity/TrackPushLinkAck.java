package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackPushLinkAck {
    public String uid;
    public String taskid;
}
