package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackLinkCaHandshake {
    public String stat;
    public String host;
    public String port;
    public String cost;
    public String cause;
    public String conn_state;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
