package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackLinkCaParseFail {
    public String host;
    public String port;
    public String cmd;
    public String seq;
    public String version;
    public String rescode;
    public String body_len;
    public String cause;
    public String conn_state;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
