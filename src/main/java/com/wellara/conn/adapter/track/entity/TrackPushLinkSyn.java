package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackPushLinkSyn {
    public String uid;
    public String taskid;
    public String stat;
    public String cause;
}
