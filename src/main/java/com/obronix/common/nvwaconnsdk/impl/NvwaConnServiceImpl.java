/*
 * Routes broadcast messages from the connection service to listeners stored by subscription id,
 * and sends scene or user messages through the same service. Registering a listener for a new id
 * subscribes that id and, if the shared observer is not yet attached, attaches it; removing the
 * last id detaches it and clears the flag. The observer picks a listener by the message's
 * "liveid", falls back to "userid", and hands each item of the "ms" array to it. Outgoing messages
 * are wrapped in an envelope, converted to a JSONObject and sent, or the callback fails if
 * conversion fails. On logout every registered id is unregistered.
 */
package com.obronix.common.nvwaconnsdk.impl;

import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.extend.send.Callback;
import com.wellara.core.framework.IKFramework;
import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;
import com.obronix.common.nvwaconnsdk.api.NvwaConnService;
import com.obronix.common.nvwaconnsdk.entity.NvwaConnMessageBodyEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Optional;

public class NvwaConnServiceImpl implements NvwaConnService {

    private static final String TAG = "NvwaConnSdk";
    private static final String ALL_SUBCRIBE_ID = "global";

    /**
     * Subscription id to listener. A ConcurrentHashMap lets onLoginOut remove entries while it
     * iterates the entry set.
     */
    private Map<String, ConnMsgListener> mapConnMsgListener = new ConcurrentHashMap<>();
    private NvwaLoginLoginStateListener stateListener = new NvwaLoginLoginStateListener();
    private BroadcastMsgObserver broadcastMsgObserver = new BroadcastMsgObserver();
    /**
     * True while broadcastMsgObserver is registered with the connection service, so later
     * registrations do not attach it again.
     */
    private AtomicBoolean mRegistered = new AtomicBoolean();

    /**
     * Hooks logout so that all subscriptions are dropped when the user logs out.
     */
    public NvwaConnServiceImpl(){
        LoginStateObserverManager.getInstance().addLoginStateListener(stateListener);
    }

    @Override
    public void registerBroadcastConnMsg(String subscribeID, ConnMsgListener connMsgListener) {
        IKLog.i(TAG, "registerBroadcastConnMsg:subscribeID---" + subscribeID);
        // A second registration for an id that is already present is ignored: the first listener
        // stays and subscribe is not sent again.
        if (mapConnMsgListener.get(subscribeID) == null){
            mapConnMsgListener.put(subscribeID, connMsgListener);
            IKFramework.getInstance().getService(NewConnectionService.class).subscribe(subscribeID);
        }

        // Runs whether or not the id was new, so the observer is attached after the first
        // successful registration.
        if (!this.mRegistered.get()) {
            IKFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(broadcastMsgObserver);
            this.mRegistered.set(true);
        }
    }

    @Override
    public void unRegisterBroadcastConnMsg(String subscribeID) {
        IKLog.i(TAG, "unRegisterBroadcastConnMsg:subscribeID---" + subscribeID);
        // Unknown ids do nothing. When the map becomes empty, the shared observer is detached and
        // the flag reset, so the next registration attaches it again.
        if (mapConnMsgListener.get(subscribeID) != null){
            IKFramework.getInstance().getService(NewConnectionService.class).unsubscribe(subscribeID);
            mapConnMsgListener.remove(subscribeID);
            if (mapConnMsgListener.size() == 0){
                IKFramework.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(broadcastMsgObserver);
                mRegistered.set(false);
            }
        }
    }

    @Override
    public void sendMessageToScene(String sceneId, Map<String, Object> params, Callback callback) {
        NvwaConnMessageBodyEntity bodyEntity = new NvwaConnMessageBodyEntity(params);
        // Scene messages use the "nvwa.c.bd" type with the scene id as target, and the body has no
        // uids.
        ConnMessageEntity.Broadcast broadCast = new ConnMessageEntity.Broadcast("nvwa.c.bd");
        ConnMessageEntity messageEntity = new ConnMessageEntity(broadCast, sceneId, bodyEntity);
        sendMessage(messageEntity, callback);
    }

    @Override
    public void sendMessageToUser(Long toUid, Map<String, Object> params, Callback callback) {
        List<Long> userids = new ArrayList<>();
        userids.add(toUid);
        NvwaConnMessageBodyEntity bodyEntity = new NvwaConnMessageBodyEntity(userids, params);
        // User messages use "nvwa.c.thin" with an empty target id and a one-element uid list; for
        // example, toUid 42 gives uids [42].
        ConnMessageEntity.Broadcast broadCast = new ConnMessageEntity.Broadcast("nvwa.c.thin");
        ConnMessageEntity messageEntity = new ConnMessageEntity(broadCast, "", bodyEntity);
        sendMessage(messageEntity, callback);
    }

    @Override
    public void registerBroadcastConnMsg(ConnMsgListener connMsgListener) {
        // The no-id form registers under the fixed key "global", and the broadcast observer looks
        // that key up like any other id.
        registerBroadcastConnMsg(ALL_SUBCRIBE_ID, connMsgListener);
    }

    @Override
    public void unRegisterBroadcastConnMsg() {
        unRegisterBroadcastConnMsg(ALL_SUBCRIBE_ID);
    }

    /**
     * Gson serializes the entity to a string, which is parsed into the JSONObject that send
     * expects. If parsing throws, jsonObject stays null and the callback gets
     * CODE_FAIL_INTERNAL_ERROR; with a null callback the failure is only printed.
     */
    private void sendMessage(ConnMessageEntity messageEntity, Callback callback){
        // json to JSONObject
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(GsonManager.getInstance().toJson(messageEntity));
            IKLog.i(TAG, "sendMessage:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null){
            IKFramework.getInstance().getService(NewConnectionService.class).send(jsonObject, callback);
        }else {
            if (callback != null){
                callback.onFail(Callback.CODE_FAIL_INTERNAL_ERROR, new Throwable("params convert json failed!"));
            }
        }
    }

    private class NvwaLoginLoginStateListener implements LoginStateListener{

        @Override
        public void onLoginOut() {
            // unRegisterBroadcastConnMsg removes entries during this loop. The ConcurrentHashMap
            // iterator tolerates that without ConcurrentModificationException, and removing the
            // last entry also detaches the observer.
            Set<Map.Entry<String, ConnMsgListener>> entrySet = mapConnMsgListener.entrySet();
            for (Iterator<Map.Entry<String, ConnMsgListener>> it = entrySet.iterator(); it.hasNext();){
                Map.Entry<String, ConnMsgListener> entry = it.next();
                String subscribeID = entry.getKey();
                unRegisterBroadcastConnMsg(subscribeID);
            }
        }
    }
    private class BroadcastMsgObserver implements MsgObserver {
        @Override
        public void onNewMsg(JSONObject jsonObject) {
            try {
                IKLog.i(TAG, "onNewMsg:" + jsonObject.toString());
                // optString gives "" for a missing field, so a message with neither "liveid" nor
                // "userid" is looked up under "".
                String liveID = jsonObject.optString("liveid");
                ConnMsgListener connMsgListener = mapConnMsgListener.get(liveID);
                if (connMsgListener == null){
                    String subscribeID = jsonObject.optString("userid");
                    connMsgListener = mapConnMsgListener.get(subscribeID);
                }
                if (connMsgListener != null){
                    notifyConnMsgListener(jsonObject, connMsgListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getEvent(JSONObject json) {
        // Returns "ev" from the nested object "b". If "b" is missing or is not an object, or "ev"
        // is missing, the result is "".
        return Optional.ofNullable(json.optJSONObject("b"))
                       .map(new Function<JSONObject, String>() {
            @Override
            public String apply(JSONObject o) {
                return o.optString("ev");
            }
        })
                       .orElse("");
    }


    /**
     * Each item in "ms" is delivered as its own callback with the same event and the envelope's
     * liveid. A missing "ms" array delivers nothing, and a non-object element is skipped.
     */
    private void notifyConnMsgListener(JSONObject jsonObject, ConnMsgListener connMsgListener) throws JSONException {
        String ev = getEvent(jsonObject);
        String liveid = jsonObject.optString("liveid");
        JSONArray jsonArray = jsonObject.optJSONArray("ms");
        if (jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject msjson = jsonArray.optJSONObject(i);
                if (msjson != null){
                    MsgItemResEntity models = GsonManager.getInstance().fromJson(msjson.toString(), MsgItemResEntity.class);
                    // Overwrites any liveid parsed from the item with the envelope's value, which
                    // is "" when the envelope has none.
                    models.liveid = liveid;
                    connMsgListener.onHandleMessage(ev, models);
                }
            }
        }
    }
}
