/*
 * Turns an event map sent from Flutter into a TrackData and hands it to the Tracker singleton.
 * sendTrack requires an eid and copies device and location fields, URL-encoded, into the shared
 * queryParams map. It then reads and removes the control keys etype, isRealTime and path. The
 * TrackData is built from the md_* keys, seq and logid, with the optional path coming from a
 * supplier on the tracker's DefaultTrackDataFactory. queryParams is a single static map rebuilt on
 * every accepted call.
 */
package com.wellara.inke_data_analytics;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.inke.base.track.DefaultTrackDataFactory;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.quavatro.inke.base.track.TrackDataPool;
import com.quavatro.inke.base.track.Tracker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 参考
 *
 * <pre>
 *     url?cc=xxx&cv=xxx&atid=xxx&ongd=xxx&...&logid=168698818&ua=xxxx&...
 * </pre>
 */
public class FlutterTracker {

    // method字段
    public static final String MEID = "meid";
    public static final String SMID = "smid";
    public static final String IDFA = "idfa";
    public static final String IDFV = "idfv";

    public static final String OSVERSION = "osversion";
    public static final String CPU = "cpu";

    public static final String CC = "cc";
    public static final String CV = "cv";

    public static final String LATITUDE = "atid";
    public static final String LONGITUDE = "ongd";
    public static final String LOGID = "logid";
    public static final String LOCATION = "location";

    public static final String EVID = "evid";
    public static final String EOD = "eod";

    public static final String SEQ = "seq";
    public static final String AID = "aid";
    public static final String UA = "ua";

    // 关联字段

    public static final String MD_ETIME = "md_etime";
    public static final String MD_ETYPE = "md_etype";
    public static final String MD_EID = "md_eid";
    public static final String MD_MOD = "md_mod";
    public static final String MD_SESSION = "md_session";
    public static final String MD_EINFO = "md_einfo";
    public static final String MD_CHK = "md_chk";
    public static final String MD_USERID = "md_userid";

    private static final String ETYPE = "etype";
    private static final String EID = "eid";
    private static final String IS_REAL_TIME = "isRealTime";
    private static final String WITH_PATH = "path";
    private static final String UTF_8 = "UTF-8";

    /**
     * Shared by all calls and cleared at the start of each fillQueryParams, so it only holds the
     * fields of the latest accepted event.
     */
    private static Map<String, String> queryParams = new HashMap<>();

    /**
     * 发送埋点数据
     */
    public static void sendTrack(Map<String, ?> args) {

        // 没有初始化tracker的时候, 直接取消了
        if (Tracker.getInstance() == null) {
            return;
        }

        // 必须有evendId[eid]
        final String eventId = (String) args.get(EID);
        // eid must be a non-empty String. Without it the event is dropped before any state,
        // including queryParams, changes.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        // 填充query参数
        fillQueryParams(args);

        // event type
        String eventType = LogType.getName(LogType.Action);
        // If an etype key is present, its value replaces the default Action name even when that
        // value is null.
        if (args.containsKey(ETYPE)) {
            eventType = (String) args.get(ETYPE);
        }

        // real time
        boolean isRealTime = false;
        if (args.containsKey(IS_REAL_TIME)) {
            isRealTime = isTrue(args.get(IS_REAL_TIME));
        }

        // path
        boolean withPath = false;
        // With the path flag set, genTrackData fills path from the path supplier.
        if (args.containsKey(WITH_PATH)) {
            withPath = isTrue(args.get(WITH_PATH));
        }

        // 移除字段
        removeIfExist(args, EID, ETYPE, IS_REAL_TIME, WITH_PATH);

        TrackData trackData = genTrackData(eventId, eventType, withPath, args);
        // A null TrackData means building failed and was already logged, so nothing is sent.
        if (null == trackData) {
            return;
        }

        Tracker.getInstance().sendTrackData(trackData, isRealTime);
    }

    private static String encode(String value) {

        // Null or empty values become "" without encoding. Anything else is form-encoded in UTF-8,
        // so "a b&c" becomes "a+b%26c".
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            return URLEncoder.encode(value, UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static void fillQueryParams(Map<String, ?> args) {
        queryParams.clear();

        queryParams.put(CC, encode(getStringIfEmpty(args, CC)));
        queryParams.put(CV, encode(getStringIfEmpty(args, CV)));
        queryParams.put(EVID, encode(getStringIfEmpty(args, EVID)));
        queryParams.put(SMID, encode(getStringIfEmpty(args, SMID)));
        queryParams.put(EOD, encode(getStringIfEmpty(args, EOD)));
        queryParams.put(OSVERSION, encode(getStringIfEmpty(args, OSVERSION)));
        queryParams.put(MEID, encode(getStringIfEmpty(args, MEID)));
        queryParams.put(IDFA, encode(getStringIfEmpty(args, IDFA)));
        queryParams.put(IDFV, encode(getStringIfEmpty(args, IDFV)));
        queryParams.put(CPU, encode(getStringIfEmpty(args, CPU)));
        queryParams.put(UA, encode(getStringIfEmpty(args, UA)));
        // logid enters the query map only after Flutter has enabled it through
        // InkeDataAnalyticsPlugin. Otherwise the key is absent rather than empty.
        if (InkeDataAnalyticsPlugin.enableQueryLogid) {
            queryParams.put(LOGID, encode(getStringIfEmpty(args, LOGID)));
        }
        queryParams.put(LATITUDE, encode(getStringIfEmpty(args, LATITUDE)));
        queryParams.put(LONGITUDE, encode(getStringIfEmpty(args, LONGITUDE)));
        queryParams.put(LOCATION, encode(getStringIfEmpty(args, LOCATION)));
    }

    /**
     * Returns the live static map, not a copy, so its contents change on the next sendTrack.
     */
    public static Map<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Missing keys and null values give "". Other values become text by string concatenation, so
     * Integer 42 gives "42".
     */
    private static String getStringIfEmpty(Map<String, ?> args, String key) {
        if (args.containsKey(key) && args.get(key) != null) {
            return "" + args.get(key);
        }
        return "";
    }

    /**
     * 是否是true
     */
    private static boolean isTrue(Object val) {
        // Only String and Boolean values count, compared case-insensitively: "TRUE" is true, while
        // the number 1 is false.
        if (val instanceof String || val instanceof Boolean) {
            return "true".equals(val.toString().toLowerCase());
        }

        return false;
    }


    /**
     * 移除map里的字段
     *
     * @param map    map
     * @param fields 待移除字段
     */
    private static void removeIfExist(Map<String, ?> map, String... fields) {
        if (null == fields || fields.length < 1) {
            return;
        }

        for (String key : fields) {
            map.remove(key);
        }
    }

    /**
     * 生成TrackData
     *
     * @param eventId   markerId
     * @param eventType 事件类型
     * @param withPath  跳页路径
     * @param params    埋点参数
     * @return 返回TrackData, 失败时返回null
     */
    private static TrackData genTrackData(String eventId, String eventType, boolean withPath, Map<String, ?> params) {
        TrackData trackData = null;
        try {
            trackData = TrackDataPool.obtainTrackData();
            // info keeps the raw md_einfo object, while the other fields are converted to strings.
            trackData.info = params.get(MD_EINFO);
            trackData.session = getStringIfEmpty(params, MD_SESSION);
            trackData.when = getStringIfEmpty(params, MD_ETIME);
            trackData.mod = getStringIfEmpty(params, MD_MOD);
            trackData.eventId = eventId;
            trackData.type = eventType;
            // seq is required. If it is missing, toString throws, the catch logs a warning and
            // returns null, and sendTrack drops the event.
            trackData.seq = params.get(SEQ).toString();
            trackData.logId = getStringIfEmpty(params, LOGID);
            // The path is read from the factory's supplier at build time, and only when the caller
            // set the path flag.
            trackData.path = withPath ? getPath() : "";
            trackData.userId = getStringIfEmpty(params, MD_USERID);
            trackData.chk = getStringIfEmpty(params, MD_CHK);
        } catch (Exception e) {
            IKLog.w(e, "生成TrackData失败");
            return null;
        }

        return trackData;
    }

    /**
     * 获取当前路径
     *
     * @return 返回路径
     */
    private static String getPath() {
        // Returns "" when the tracker's factory is not a DefaultTrackDataFactory or has no path
        // supplier.
        DefaultTrackDataFactory factory = getDataFactory();
        if (factory != null && factory.getPathSupplier() != null) {
            return factory.getPathSupplier().get();
        }

        return "";
    }

    /**
     * 获取用户id
     *
     * @return 返回uid
     */
    private static String getUid() {
        // Uses the same fallback as getPath, returning "" when the factory or its user id supplier
        // is missing.
        DefaultTrackDataFactory factory = getDataFactory();
        if (factory != null && factory.getUserIdSupplier() != null) {
            return String.valueOf(factory.getUserIdSupplier().get());
        }

        return "";
    }

    /**
     * 获取加密签名
     *
     * @return 返回加密签名
     */
    private static String getchk(TrackData trackData) {
        // Hands the given TrackData to the factory's check supplier and returns "" when either the
        // factory or the supplier is absent.
        DefaultTrackDataFactory factory = getDataFactory();
        if (factory != null && factory.getChkSupplier() != null) {
            return factory.getChkSupplier().call(trackData);
        }

        return "";
    }

    /**
     * 获取TrackDataFactory
     *
     * @return 返回DefaultTrackDataFactory
     */
    private static DefaultTrackDataFactory getDataFactory() {
        DefaultTrackDataFactory dataFactory = null;
        // Tracker.getInstance() is called without a null check here. The getPath path reaches this
        // only through sendTrack, which returns early when the instance is null.
        TrackDataFactory factory = Tracker.getInstance().getTrackDataFactory();
        if (factory instanceof DefaultTrackDataFactory) {
            dataFactory = (DefaultTrackDataFactory) factory;
        }

        return dataFactory;
    }
}
