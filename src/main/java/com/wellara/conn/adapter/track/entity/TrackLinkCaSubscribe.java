package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackLinkCaSubscribe {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
}
