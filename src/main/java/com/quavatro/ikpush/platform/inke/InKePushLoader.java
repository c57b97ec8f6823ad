/*
 * InKe push loader: init subscribes to PushMsgCenter and forwards each non-null message, as JSON
 * text, to PassThroughHandler under type 1. The register and unregister methods do nothing beyond
 * a log line, so this loader uploads no token.
 */
package com.quavatro.ikpush.platform.inke;

import android.content.Context;

import com.wellara.conn.push.PushMsgCenter;
import com.wellara.conn.push.PushMsgObserver;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.cyvozo.logger.IKLog;

import org.json.JSONObject;

/**
 * inke push
 */
public class InKePushLoader extends PushLoader {

    public static final int PUSH_TYPE_INKE = 1;

    @Override
    public void init(final Context context) {
        // The observer keeps the context given to init and uses it for every later message.
        PushMsgCenter.getInstance().registerMsgObserver(new PushMsgObserver() {
            @Override
            public void onNewMsg(JSONObject msgInfo) {
                if (msgInfo != null) {
                    PassThroughHandler.handle(context, PUSH_TYPE_INKE, msgInfo.toString());
                }
            }
        });
    }

    @Override
    public void register(Context context, int uid) {

    }

    @Override
    public void unRegister(Context context, int uid) {

    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils","InKePushLoader registerByDeviceId");
    }

    @Override
    public void unRegisterByDeviceId(Context context) {

    }
}
