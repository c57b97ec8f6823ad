package com.wellara.conn.adapter.track.entity;

/** A long-connection track event that TrackCa fills and hands to Trackers. */
public class TrackLinkCaConnRtt {
    public String rtt;
    public String coutry;
    public String provience;
    public String city;
    public String net_status;
    public String net_score;
    public String stability_score;
    public String wait_score;
}
