package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackLinkCaBackup {
    public String cost;
    public String code;
    public String conn_state;
    public String msg_count;
}
