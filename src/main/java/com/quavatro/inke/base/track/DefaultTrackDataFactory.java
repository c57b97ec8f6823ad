/*
 * Builds pooled TrackData records from objects whose class carries @Track. Each record gets the
 * session, the time, a UI-visible flag, the annotation's event id and type, supplier-provided ids
 * and path, and a per-user sequence number, and last a check value computed from the filled
 * record. Recycling hands the record to its own recycle step and then back to TrackDataPool, where
 * later creates can reuse it.
 */
package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.base.utils.guava.Supplier;

import rx.functions.Func1;

public class DefaultTrackDataFactory implements TrackDataFactory {

    private final Supplier<String> pathSupplier;
    private final Supplier<Integer> userIdSupplier;
    private final Func1<TrackData, String> chkSupplier;
    private final Supplier<String> logIdSupplier;

    public DefaultTrackDataFactory(Supplier<String> pathSupplier, Supplier<Integer> userIdSupplier, Supplier<String> logIdSupplier, Func1<TrackData, String> chkSupplier) {
        this.pathSupplier = pathSupplier;
        this.userIdSupplier = userIdSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkSupplier = chkSupplier;
    }

    @Override
    public TrackData createTrackData(Object info) {
        // Only the runtime class of info is checked, and this happens before any pooled record is
        // taken, so a rejected object costs no pool entry.
        final boolean isTrackAnno = info.getClass().isAnnotationPresent(Track.class);
        if (!isTrackAnno) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }

        final TrackData result = TrackDataPool.obtainTrackData();
        result.info = info;
        result.session = SessionManager.getSessionId();
        result.when = String.valueOf(System.currentTimeMillis());
        result.mod = SessionManager.isUIShowing() ? "1" : "0";

        final Track anno = Util.getAnnotation(info, Track.class);
        result.eventId = anno.md_eid();
        result.type = LogType.getName(anno.md_etype());
        result.logId = logIdSupplier.get();
        result.path = anno.isCarryPathInfo() ? pathSupplier.get() : "";

        // The same user id feeds both the userId string and the sequence counter.
        Integer userId = userIdSupplier.get();
        result.userId = String.valueOf(userId).intern();
        result.seq = String.valueOf(getSeq(userId));
        // chk is computed last so the supplier sees every other field already set.
        result.chk = chkSupplier.call(result);



        return result;
    }

    @Override
    public void recycleTrackData(TrackData data) {
        data.recycle();
        TrackDataPool.release(data);
    }

    /**
     * Shared by all factory instances; both fields are read and written only inside the static
     * synchronized getSeq.
     */
    private static int lastUid = 0;
    private static int seqGenerator = 0;

    /**
     * UI操作序列生成，同一个登录id内自增，用于数据分析。
     */
    private static synchronized int getSeq(int userId) {
        int seq = seqGenerator;

        final int last = lastUid;

        // Example: calls for user 7, 7, 7 then 9 yield 1, 2, 3 then 1; a count that wraps past
        // Integer.MAX_VALUE restarts at 1.
        if (userId == last) {
            seq += 1;
            if (seq <= 0) {
                seq = 1;
            }
        } else {
            seq = 1;
        }
        lastUid = userId;
        seqGenerator = seq;
        return seq;
    }

    public Supplier<String> getPathSupplier() {
        return pathSupplier;
    }

    public Supplier<Integer> getUserIdSupplier() {
        return userIdSupplier;
    }

    public Func1<TrackData, String> getChkSupplier() {
        return chkSupplier;
    }

    public Supplier<String> getLogIdSupplier() {
        return logIdSupplier;
    }
}
