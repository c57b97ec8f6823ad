package com.quavatro.cyvozo.tracker.data;

import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.TrackerAtomManager;
import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.sign.TrackerSigner;
import com.quavatro.cyvozo.tracker.utils.SessionManager;

/**
 * Builds one event record from a bean, its full event id (biz prefix already applied) and its
 * event type name.
 */
public class TrackerDataFactory {

    private TrackerDataFactory() {
    }

    /**
     * Returns null, so the event is dropped, when the tracker has no config or the event id is
     * empty.
     */
    public static TrackerData createTrackData(Object bean, String eid, String etype, boolean needMdPath) {
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config == null || TextUtils.isEmpty(eid)) {
            return null;
        }
        long now = System.currentTimeMillis();
        TrackerData data = TrackerDataPool.getInstance().obtain();
        data.md_einfo = bean;
        data.md_eid = eid;
        data.md_etype = etype;
        data.md_etime = String.valueOf(now);
        data.md_userid = TrackerAtomManager.getInstance().getUid();
        data.md_mod = Trackers.getInstance().isBackground() ? "0" : "1";
        data.md_path = needMdPath ? config.getMdPath() : "";
        data.md_session = SessionManager.getSessionId();
        data.md_logid = config.getLogId();
        data.md_chk = TrackerSigner.makeSignature(now, data.md_userid, eid);
        return data;
    }
}
