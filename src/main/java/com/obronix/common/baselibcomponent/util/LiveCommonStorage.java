/*
 * Stores session and room values as static getters and setters over one private SharedPreferences
 * file. Setters use apply(), so later getters see the new value at once while the disk write
 * happens in the background. Getters return an empty string or 0 when nothing has been stored. The
 * file is opened while the class initializes, so NvwaGlobalContext.setAppContext must already have
 * run, or class initialization fails with a NullPointerException.
 */
package com.obronix.common.baselibcomponent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LiveCommonStorage {

    /**
     * These are the keys inside the preferences file. Renaming one leaves the values already saved
     * under the old key unreachable.
     */
    private static final String PREF_APP_KEY = "app_key";
    private static final String PREF_APPCV_KEY = "app_cv";
    private static final String PREF_CONN_SESSION = "conn_session";
    private static final String PREF_UID = "uid";
    private static final String PREF_CREATOR_ID = "creator_id";
    private static final String PREF_USER_SESSION = "user_session";
    private static final String PREF_ROOM_ID = "room_id";
    private static final String PREF_LIVE_ID = "live_id";

    /**
     * 公共配置保存在SharedPreference中
     */
    private static SharedPreferences sp = NvwaGlobalContext
            .getAppContext().getSharedPreferences("nvwa_common", Context.MODE_PRIVATE);

    /**
     * AppKey
     */
    public static void setAppKey(String ak) {
        sp.edit().putString(PREF_APP_KEY, ak).apply();
    }

    public static String getAppKey() {
        return sp.getString(PREF_APP_KEY, "");
    }

    /**
     * AppCV
     */
    public static void setAppCV(String appCV) {
        sp.edit().putString(PREF_APPCV_KEY, appCV).apply();
    }

    public static String getAppCV() {
        return sp.getString(PREF_APPCV_KEY, "");
    }

    /**
     * ConnectionSession
     */
    public static void setConnectionSession(int connSession) {
        sp.edit().putInt(PREF_CONN_SESSION, connSession).apply();
    }

    public static int getConnectionSession() {
        // A connection session of 0 cannot be told apart from one that was never stored.
        return sp.getInt(PREF_CONN_SESSION, 0);
    }

    /**
     * 用户Session
     */
    public static void setUserSession(String session) {
        sp.edit().putString(PREF_USER_SESSION, session).apply();
    }

    public static String getUserSession() {
        return sp.getString(PREF_USER_SESSION, "");
    }

    /**
     * 用户ID：uid
     */
    public static void setUserId(long uid) {
        sp.edit().putLong(PREF_UID, uid).apply();
    }

    public static Long getUserId() {
        // Returns a boxed Long, although the value is stored as a primitive long with a default of
        // 0.
        return sp.getLong(PREF_UID, 0);
    }

    /**
     * 房间主播ID：CreatorId
     */
    public static void setCreatorId(long creatorId) {
        sp.edit().putLong(PREF_CREATOR_ID, creatorId).apply();
    }

    public static long getCreatorId() {
        return sp.getLong(PREF_CREATOR_ID, 0L);
    }

    /**
     * 房间内组件标识
     */
    public static void setRoomId(String roomId){
        sp.edit().putString(PREF_ROOM_ID, roomId).apply();
    }
    public static String getRoomId(){
        return sp.getString(PREF_ROOM_ID,"");
    }

    /**
     * 直播ID：liveId
     */
    public static void setLiveId(String liveId) {
        // Null or empty ids are ignored, so the previously stored live id stays in place.
        if (!TextUtils.isEmpty(liveId)) {  // liveID 不能为空
            sp.edit().putString(PREF_LIVE_ID, liveId).apply();
        }
    }

    public static String getLiveId() {
        return sp.getString(PREF_LIVE_ID, "");
    }

}
