/*
 * Receives push messages from the connection and hands them to PushMsgCenter, holding back any
 * that ask for a business-side ack until the server confirms them. onChannelRead handles two
 * commands. A PUSH frame either publishes its objects at once or, for the single-response kind,
 * stores the needack objects in needAckResponseMsgList by taskid and sends their ids back to the
 * server. A PUSH_SYNC_FROM_SERVER frame removes the confirmed ids from that map and publishes the
 * stored objects. The map is the state shared by both paths, and onConnectStart clears it.
 * attachConnection must be called before any ack traffic, because the ack path calls conn
 * directly.
 */
package com.wellara.conn.push;

import android.text.TextUtils;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Basic;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务方接收Push消息
 */
public class Push implements ConnStateObserver {
    private static final String TAG = "Push";

    private static Push INSTANCE = new Push();

    // 保存需要业务方Ack回复the push msg list, key为推送消息内容的 taskid
    private Map<String, JSONObject> needAckResponseMsgList = new ConcurrentHashMap<>();

    /**
     * Volatile so that a listener set on one thread is seen by the read callbacks; null means
     * there is no listener, and every call site checks for it.
     */
    private volatile OnPushAckStatusChangedListener listener;

    private Connection conn;

    private Push() {
    }

    public static Push getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the connection used to send acks and to read the uid passed to the listener; returns
     * this so the call can be chained.
     */
    public Push attachConnection(Connection conn) {
        this.conn = conn;
        return this;
    }

    public boolean isAttach() {
        return conn != null;
    }

    public void setOnPushAckStatusChangedListener(OnPushAckStatusChangedListener l) {
        this.listener = l;
    }

    @Override
    public void onChannelRead(InkeProtocol protocol) {
        if (Cmd.PUSH.equals(protocol.cmd)) {
            ConnLog.d(TAG, "收到推送消息~");
            // Only frames marked SINGLE_PUSH_RESPONSE go through ack handling; any other PUSH
            // frame publishes every object parsed from its text and stores nothing.
            if (!Basic.SINGLE_PUSH_RESPONSE.equals(protocol.basic)) {
                // 不是 ack push cmd
                ConnUtils.parseJson(protocol.text, object -> {
                    // 发出新消息的 notify
                    PushMsgCenter.getInstance().publishNewMsg(object);
                });
                return;
            }

            // Holds the taskids kept back from this frame; the same list feeds the listener, the
            // ack body and, if the send fails, the removal from the map.
            List<String> taskIdList = new ArrayList<>();
            ConnUtils.parseJson(protocol.text, object -> {
                // 不需要业务方Ack, 直接发出notify
                if (!object.optBoolean("needack", false)) {
                    PushMsgCenter.getInstance().publishNewMsg(object);
                    return;
                }
                // 保存需要业务方ack的消息
                String taskid = object.optString("taskid");
                // An object that asks for an ack but has no taskid is neither stored nor
                // published. A repeated taskid replaces the stored object and appears twice in
                // taskIdList.
                if (!TextUtils.isEmpty(taskid)) {
                    taskIdList.add(taskid);
                    needAckResponseMsgList.put(taskid, object);
                }
            });
            if (!taskIdList.isEmpty()) {
                ConnLog.d(TAG, "needAckList = " + taskIdList.toString());
                // notify 收到需要业务方ack的消息列表
                if (listener != null) listener.onPushArrive(conn.getUid().rawValue, taskIdList);

                // For ids a and b this builds [{"taskid":"a"},{"taskid":"b"}], wrapped by the
                // connection.
                String body = prepareResponseBody(taskIdList);
                InkeProtocol ack = conn.create(Cmd.PUSH_ACK_TO_SERVER);
                ack.basic = Basic.SINGLE_PUSH_RESPONSE;
                // The ack reuses the JSON header of the incoming frame.
                ack.headerInJson = protocol.headerInJson;
                ack.body = ConnUtils.str2Bytes(body);
                // 发送ack给服务端
                conn.send(ack, new Connection.Callback() {
                    @Override
                    public void onFail(int code, Throwable t) {
                        ConnLog.e(TAG, "推送ACK消息发送失败，code: " + code, t);
                        // send失败, 移除之前保存的待ack消息
                        for (String taskId : taskIdList) {
                            needAckResponseMsgList.remove(taskId);
                        }
                        // The listener gets code 1 for a failed ack send and code 0 from
                        // onSuccess. The held messages are dropped before that, so a later server
                        // confirmation for these ids publishes nothing.
                        if (listener != null) {
                            listener.onSendSynResult(conn.getUid().rawValue, taskIdList, 1, t);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ConnLog.i(TAG, "推送ACK消息发送完成");
                        if (listener != null) {
                            listener.onSendSynResult(conn.getUid().rawValue, taskIdList, 0, null);
                        }
                    }
                });
            }
        } else if (Cmd.PUSH_SYNC_FROM_SERVER.equals(protocol.cmd)) {
            // Every taskid in the server reply goes to the listener, even ones no longer stored;
            // only the stored ones are published, each once.
            List<String> taskList = new ArrayList<>();
            // 服务端回包, 说明服务端收到ack
            ConnUtils.parseJson(protocol.text, object -> {
                String taskid = object.optString("taskid");
                if (!TextUtils.isEmpty(taskid)) {
                    taskList.add(taskid);
                    // remove is atomic, so only the caller that gets the object back publishes
                    // it.
                    JSONObject jsonObject = needAckResponseMsgList.remove(taskid);
                    if (jsonObject != null) {

                        // 将已确认的消息移动到 notify
                        PushMsgCenter.getInstance().publishNewMsg(jsonObject);
                    }
                }
            });
            ConnLog.d(TAG, "收到推送ACK响应，taskList = " + taskList.toString());

            // notify 服务端已收到ack列表
            if (listener != null) listener.onRevAckResult(conn.getUid().rawValue, taskList);
        }
    }

    /**
     * Builds one {"taskid": id} object per id. put with a string key and a string value is not
     * expected to throw, so a JSONException is rethrown as an unchecked exception.
     */
    private String prepareResponseBody(Iterable<String> list) {
        JSONArray jsonArray = new JSONArray();
        for (String taskId : list) {
            try {
                // {"taskid": "xxxx"}
                JSONObject object = new JSONObject();
                object.put("taskid", taskId);
                jsonArray.put(object);
            } catch (JSONException e) {
                throw new RuntimeException("impossible", e);
            }
        }
        return conn.wrapAsOutBoundMsg(jsonArray);
    }

    /**
     * Messages held from an earlier connection are discarded unpublished, so a confirmation on the
     * new connection cannot release them.
     */
    @Override
    public void onConnectStart() {
        // 发起连接时，清空之前ack消息
        needAckResponseMsgList.clear();
    }

    /**
     * Each callback receives the uid read from the attached connection at the time of the call.
     */
    public interface OnPushAckStatusChangedListener {
        void onPushArrive(long uid, List<String> taskIdList);

        void onSendSynResult(long uid, List<String> taskIdList, int code, Throwable throwable);

        void onRevAckResult(long uid, List<String> taskIdList);
    }
}
