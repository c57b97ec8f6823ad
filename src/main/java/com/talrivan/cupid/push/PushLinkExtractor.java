/*
 * Holds one pending push link that notification entry points store and the app later collects
 * once. extract checks a launch Intent's sources in a fixed order: short-link data URI, Rong
 * message parcel, data JSON, rong URI with isFromPush, isInkePush link, appData with an optional
 * rc id, and finally cupidDeepLink. It returns true at the first source that is present. Every
 * source except the short link stores through sendPushLinkIfNotNull. getPushLinkData returns the
 * stored link and clears it. All callers share one lazily created instance, and its fields have no
 * synchronization.
 */
package com.talrivan.cupid.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLinkExtractor {
    /**
     * Any data string that contains either host is stored as the push link unchanged.
     */
    private static final String SHORT_CHAIN_SCHEME_HOST = "i.shortlink.example/";
    private static final String SHORT_CHAIN_SCHEME_HOST_NEW = "s.shortlink.example/";

    private static final String TAG = "PushLinkExtractor";

    private String pushLink;
    /**
     * Tracker data is kept apart from the link and is not cleared when it is read.
     */
    private String pushTrackerData;

    private PushLinkExtractor() {
    }

    private static final class PushLinkExtractorHolder {
        /**
         * Holder idiom: the instance is built when getInstance first loads this nested class, and
         * JVM class initialization makes that happen only once.
         */
        private static final PushLinkExtractor INSTANCE = new PushLinkExtractor();
    }

    public static PushLinkExtractor getInstance() {
        return PushLinkExtractorHolder.INSTANCE;
    }

    public boolean extract(Intent intent) {
        Log.i(TAG, "receiver: " + intent);
        String dataString = intent.getDataString();
        // This check comes first, so a short link wins over every extra on the same intent.
        if (dataString != null && (dataString.contains(SHORT_CHAIN_SCHEME_HOST) || dataString.contains(SHORT_CHAIN_SCHEME_HOST_NEW))) {
            pushLink = intent.getDataString();
            return true;
        }

        // The extras are only logged; nothing is read from this loop.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.w("PushLinkExtractor", "Extra: " + key + " => " + bundle.get(key));
            }
        }

        //融云推送
        boolean isRongPush = intent.getBooleanExtra("isRongPush", false);
        if (isRongPush) {
            PushNotificationMessage pushNotificationMessage = intent.getParcelableExtra("message");
            // A Rong intent with no push data falls through to the checks that follow.
            if (pushNotificationMessage != null && !TextUtils.isEmpty(pushNotificationMessage.getPushData())) {

                String appData = pushNotificationMessage.getPushData();

                String pushId = pushNotificationMessage.getPushId();
                // With a push id the stored link gets &msgid=<pushId> appended; without one, data
                // is stored as is.
                if (!TextUtils.isEmpty(pushId)) {
                    extractAppData(appData, pushId);
                } else {
                    extractAppData(appData);
                }
                return true;
            }
        }

        String data = intent.getStringExtra("data");
        // A non-empty data extra ends the search with true even if it is not JSON or has no link,
        // so later sources are never tried.
        if (!TextUtils.isEmpty(data)) {

            try {
                JSONObject jsonObject = new JSONObject(data);
                String link = jsonObject.optString("link");
                // An empty link from optString is ignored by sendPushLinkIfNotNull and leaves any
                // earlier link in place.
                extractCupidDeepLink(link);

                Uri uri = intent.getData();
                // The click log is sent only when the data URI uses the inke.luban.push scheme.
                if (uri != null && uri.getScheme().equals("inke.luban.push")) {
                    PushTrackers.sendNotifyPushClickLog(jsonObject, "5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (extractHuaweiPush(intent)) {
            return true;
        }

        boolean isInkePush = intent.getBooleanExtra("isInkePush", false);
        if (isInkePush) {
            String link = intent.getStringExtra("link");
            // An Inke push with an empty link falls through to the appData check.
            if (!TextUtils.isEmpty(link)) {
                sendPushLinkIfNotNull(link);
                return true;
            }
        }

        String allInOne = intent.getStringExtra("appData");
        if (!TextUtils.isEmpty(allInOne)) {

            String rc = intent.getStringExtra("rc");
            // rc is a JSON string whose id becomes msgid. For example, {"id":"42"} yields msgId
            // "42"; an rc without id yields "", giving "...&msgid=". If rc is not JSON, the link
            // is built without msgid.
            if (!TextUtils.isEmpty(rc)) {
                try {
                    JSONObject json = new JSONObject(rc);
                    String msgId = json.optString("id");
                    extractAppData(allInOne, msgId);
                } catch (JSONException e) {
                    IKLog.e(TAG, Log.getStackTraceString(e), new Object[0]);
                    extractAppData(allInOne);
                }
            } else {
                extractAppData(allInOne);
            }
            return true;
        }

        String cupidDeepLink = intent.getStringExtra("cupidDeepLink");
        if (!TextUtils.isEmpty(cupidDeepLink)) {
            // This is the last source, and ForegroundService's notification intent fills it.
            extractCupidDeepLink(cupidDeepLink);
            return true;
        }

        return false;
    }

    public void extractCupidDeepLink(String cupidDeepLink) {
        sendPushLinkIfNotNull(cupidDeepLink);
    }

    public void extractAppData(String appData) {

        try {
            Gson gson = new Gson();
            // Gson returns null for null or empty input, so nothing is stored. Malformed JSON
            // throws and is caught below.
            JPushModel jpushModel = gson.fromJson(appData, JPushModel.class);
            if (jpushModel != null) {
                sendPushLinkIfNotNull(jpushModel.getData());
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void extractAppData(String appData, String msgId) {
        try {
            Gson gson = new Gson();
            JPushModel jpushModel = gson.fromJson(appData, JPushModel.class);
            if (jpushModel != null && !TextUtils.isEmpty(jpushModel.getData())) {
                // Example: data "page?id=7" with msgId "42" gives "page?id=7&msgid=42". A null
                // or empty data stores nothing.
                sendPushLinkIfNotNull(String.format("%s&msgid=%s", jpushModel.getData(), msgId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPushLinkIfNotNull(String pushLink) {
        IKLog.i(TAG, "sendPushLinkIfNotNull: " + pushLink, new Object[0]);
        // A null or empty link never overwrites a pending one, so a later empty source cannot
        // erase it.
        if (!TextUtils.isEmpty(pushLink)) {
            this.pushLink = pushLink;
        }
    }

    // 处理 rong://...?isFromPush=true 形式的融云推送点击
    public boolean extractHuaweiPush(Intent intent) {
        // Returns false for a null intent, no data URI, or a URI with no scheme.
        if (intent == null || intent.getData() == null || TextUtils.isEmpty(intent.getData().getScheme()))
            return false;
        String scheme = intent.getData().getScheme();
        if (scheme.equals("rong") && intent.getData().getQueryParameter("isFromPush") != null
                && intent.getData().getQueryParameter("isFromPush").equals("true")) {

            // A missing or malformed options extra makes the parse throw. The catches below log it
            // and the method returns false.
            String options = intent.getStringExtra("options");
            try {
                JSONObject jsonObject = new JSONObject(options);
                // If options parses but has no appData, the method returns false and extract goes
                // on to the isInkePush check.
                if (jsonObject.has("appData")) {
                    String appData = jsonObject.getString("appData");

                    String rc = intent.getStringExtra("rc");
                    if (!TextUtils.isEmpty(rc)) {
                        try {
                            JSONObject json = new JSONObject(rc);
                            String msgId = json.optString("id");
                            extractAppData(appData, msgId);
                        } catch (JSONException e) {
                            extractAppData(appData);
                        }
                    } else {
                        extractAppData(appData);
                    }

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getPushLinkData() {
        // Read and clear: a second call returns null until another link is stored.
        final String pushLinkLocal = pushLink;
        pushLink = null;    // 清空
        return pushLinkLocal;
    }

    public void setPushTrackerData(String data) {
        pushTrackerData = data;
    }

    public String getPushTrackerData() {
        return pushTrackerData;
    }
}
