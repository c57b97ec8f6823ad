/*
 * Holds one event as public fields that Gson serializes under short md_ keys. info is an Object,
 * so any JSON value can go under md_einfo; all the other fields are strings.
 */
package com.quavatro.inke.base.track;

import com.google.gson.annotations.SerializedName;

/**
 * One event of the old tracker; the JSON names are the collector's field names.
 */
public class TrackData {
    @SerializedName("md_einfo")
    public Object info;
    @SerializedName("md_session")
    public String session;
    /**
     * Must hold a number, because the signer set up in RlLauncher reads it with Long.parseLong
     * together with userId and eventId.
     */
    @SerializedName("md_etime")
    public String when;
    @SerializedName("md_mod")
    public String mod;
    @SerializedName("md_eid")
    public String eventId;
    @SerializedName("md_etype")
    public String type;
    @SerializedName("seq")
    public String seq;
    @SerializedName("md_logid")
    public String logId;
    @SerializedName("md_path")
    public String path;
    @SerializedName("md_userid")
    public String userId;
    @SerializedName("md_chk")
    public String chk;

    /**
     * Sets every field back to null, so the instance keeps none of its previous event's values.
     */
    public void recycle() {
        info = null;
        session = null;
        when = null;
        mod = null;
        eventId = null;
        type = null;
        seq = null;
        logId = null;
        path = null;
        userId = null;
        chk = null;
    }
}
