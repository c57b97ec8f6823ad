/*
 * Answers an identity check started by the server on this connection. When a SERVER_CRYPTO packet
 * arrives, its JSON text is parsed into a ValidateIdRequest, signed, and sent back with the user
 * id as a SERVER_CRYPTO_RESPONSE. Any exception while parsing, signing, building or sending is
 * caught and logged, so the read callback returns normally and no answer goes out. A
 * SERVER_CRYPTO_RESPONSE arriving from the server is only logged.
 */
package com.wellara.conn.core.handler.validate;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应服务端发起的身份验证.
 */
public class ValidateIdentity implements ConnStateObserver {
    private static final String TAG = "Validate";

    private final Connection conn;

    public ValidateIdentity(Connection conn) {
        this.conn = conn;
    }

    @Override
    public void onChannelRead(InkeProtocol rsp) {
        if (Cmd.SERVER_CRYPTO.equals(rsp.cmd)) {
            ConnLog.i(TAG, "服务端发起身份验证");
            responseValidate(rsp);
        } else if (Cmd.SERVER_CRYPTO_RESPONSE.equals(rsp.cmd)) {
            ConnLog.i(TAG, "接收到服务器身份验证结果: " + rsp);
        }
    }

    private void responseValidate(InkeProtocol rsp) {
        try {
            ValidateIdRequest crypto = parseCryptoMessage(rsp);
            JSONObject handShakeResponse = buildResponse(crypto);
            conn.send(Cmd.SERVER_CRYPTO_RESPONSE, handShakeResponse, new Connection.Callback() {
                @Override
                public void onFail(int code, Throwable tr) {
                    ConnLog.e(TAG, "身份验证回执消息发送失败:" + code, tr);
                }

                @Override
                public void onSuccess() {
                    ConnLog.i(TAG, "身份验证回执消息发送成功");
                }
            });
        } catch (Exception e) {
            ConnLog.e(TAG, "responseValidate", e);
        }
    }

    private ValidateIdRequest parseCryptoMessage(InkeProtocol rsp) {
        // parseJson hands the object to a callback, so the result is captured in a reference. The
        // reference stays null if the callback never runs, and that null case is passed to
        // checkState below.
        AtomicReference<ValidateIdRequest> atomicReference = new AtomicReference<>(null);
        // compareAndSet keeps only the first parsed value if the callback fires more than once.
        ConnUtils.parseJson(rsp.text, json -> atomicReference.compareAndSet(null, ValidateIdRequest.parse(json)));
        ValidateIdRequest request = atomicReference.get();
        ConnUtils.checkState(request != null, "解析crypto失败");
        return request;
    }

    private JSONObject buildResponse(ValidateIdRequest crypto) throws JSONException {
        JSONObject handShakeResponse = new JSONObject();
        // The reply pairs the connection's raw uid with a signature computed over the whole parsed
        // challenge.
        handShakeResponse.put("uid", conn.getUid().rawValue);
        handShakeResponse.put("sign", ConnectionManager.signValidateRequest(crypto));
        return handShakeResponse;
    }
}
