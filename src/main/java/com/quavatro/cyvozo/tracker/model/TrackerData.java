/*
 * Mutable record of one tracking event whose public md_* fields are turned into JSON through a
 * key-to-value map, read back from JSON by Jsons, and cleared by reset so the instance can be
 * filled again; finalization hands the object to the shared TrackerDataPool.
 */
package com.quavatro.cyvozo.tracker.model;

import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.tracker.data.TrackerDataPool;

import java.util.HashMap;

public class TrackerData {
    /**
     * Only field not typed String, so a value of any type passes through toHashMap unchanged.
     */
    public Object md_einfo;
    public String md_eid;
    public String md_etype;
    public String md_etime;
    public String md_userid;
    public String md_mod;
    public String md_path;
    public String md_session;
    public String md_chk;
    public String md_logid;

    public String toJson() {
        return Jsons.toJson(toHashMap());
    }

    public static TrackerData fromJson(String json) {
        return Jsons.fromJson(json, TrackerData.class);
    }

    /**
     * Puts all ten fields under their own names, null ones included, so every instance yields the
     * same key set; toJson serializes this map rather than the object itself.
     */
    public HashMap<String, Object> toHashMap() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("md_einfo", md_einfo);
        map.put("md_etype", md_etype);
        map.put("md_eid", md_eid);
        map.put("md_etime", md_etime);
        map.put("md_userid", md_userid);
        map.put("md_mod", md_mod);
        map.put("md_path", md_path);
        map.put("md_session", md_session);
        map.put("md_chk", md_chk);
        map.put("md_logid", md_logid);

        return map;
    }

    /**
     * Returns every field to null, leaving the instance as if newly built.
     */
    public void reset() {
        md_einfo = null;
        md_eid = null;
        md_etype = null;
        md_etime = null;
        md_userid = null;
        md_mod = null;
        md_path = null;
        md_session = null;
        md_chk = null;
        md_logid = null;
    }

    @Override
    public String toString() {
        return "TrackerData{" +
                "md_einfo=" + md_einfo +
                ", md_eid='" + md_eid + '\'' +
                ", md_etype='" + md_etype + '\'' +
                ", md_etime='" + md_etime + '\'' +
                ", md_userid='" + md_userid + '\'' +
                ", md_mod='" + md_mod + '\'' +
                ", md_path='" + md_path + '\'' +
                ", md_session='" + md_session + '\'' +
                ", md_chk='" + md_chk + '\'' +
                ", md_logid='" + md_logid + '\'' +
                '}';
    }

    @Override
    protected void finalize() {
        TrackerDataPool.getInstance().release(this);
    }
}
