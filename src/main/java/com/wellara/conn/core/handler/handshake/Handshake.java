/*
 * Runs the key exchange on a connection and then supplies the session cipher. handshake() sends an
 * RSA-protected request carrying a fresh random key and arms a timeout. The reply body is
 * RC4-decrypted with that random key to get the session key, which is held in an Rc4Manager. Codes
 * for expired keys or a server restart start the handshake again through a backoff. encrypt and
 * decrypt pass data through unchanged until a session key exists.
 */
package com.wellara.conn.core.handler.handshake;

import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.crypto.Rc4;
import com.wellara.conn.core.crypto.Rc4Manager;
import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.time.Backoff;
import com.wellara.conn.core.time.Timeout;
import com.wellara.conn.core.time.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Handshake implements ConnStateObserver {

    private static final String TAG = "Handshake";
    private final Connection conn;
    private final Backoff retry = new Backoff(400, 1.5F, 2_000);
    private final Timeout timeout = new Timeout(
        ConnectionManager.executorService(),
        ConnectionManager.getHandshakeTimeoutInMills(),
        TimeUnit.MILLISECONDS);

    /**
     * Null until the first successful handshake. It is volatile because the read path replaces it
     * while encrypt and decrypt may run on other threads.
     */
    private volatile Rc4Manager rc4Manager;
    private final UInt16 cmd;
    private volatile long handshakeStartTime = ConnUtils.nowInMills();
    /**
     * Random key from the latest request. Replies are decrypted with it, so it is set while the
     * request is built, before sending.
     */
    private volatile String mDecryptionKey = "";

    public Handshake(Connection conn, UInt16 cmd) {
        this.conn = conn;
        this.cmd = cmd;
    }

    @Override
    public void onChannelRead(InkeProtocol msg) {
        // The command is checked first, so a handshake reply goes to onHandshakeResult whatever
        // its response code. Only other messages are inspected for key or restart codes.
        if (msg.cmd.equals(cmd)) {
            onHandshakeResult(msg);
        } else if (msg.rescode.equals(ResCode.RSA_KEY_EXPIRED)) {
            onRsaKeyExpired(msg);
        } else if (msg.rescode.equals(ResCode.RE_HANDSHAKE)) {
            reHandshake("server reboot");
        } else if (msg.rescode.equals(ResCode.RC4_KEY_EXPIRED)) {
            reHandshake("rc4 expired");
        }
    }

    private void onHandshakeResult(InkeProtocol msg) {
        ConnLog.i(TAG, "handshake response: " + msg);
        // A reply of either kind cancels the pending timeout, so that timeout cannot also fire a
        // TimeoutEvent.
        timeout.cancel();
        if (ConnUtils.isSuccess(msg)) {
            retry.reset();
            onHandshakeSuccess(msg);
        } else {
            ConnLog.w(TAG, "handshake failed, retry: " + msg.rescode);
            reHandshake("handshake failed");
        }
        // Cost runs from the latest handshake() call to this reply. The event is fired for success
        // and failure alike.
        long costInMills = ConnUtils.nowInMills() - handshakeStartTime;
        HandshakeResultEvent event = new HandshakeResultEvent(ConnUtils.isSuccess(msg), msg.rescode, costInMills);
        conn.fireUserEvent(event);
    }

    private void onHandshakeSuccess(InkeProtocol msg) {
        String json = ConnUtils.bytes2Str(Rc4.base(msg.body, mDecryptionKey));
        Response response = Response.fromJson(json);
        this.rc4Manager = new Rc4Manager(response.key);
    }

    private void onRsaKeyExpired(InkeProtocol msg) {
        String json = ConnUtils.bytes2Str(Rc4.base(msg.body, mDecryptionKey));
        ConnLog.w(TAG, "rsa key 过期, new key: " + json);
        // The new key is stored before retrying because each Request reads the public key ID when
        // it is constructed.
        RsaKey newKey = RsaKey.fromJson(json);
        ConnectionManager.getRsaManager().setPublicKey(newKey);
        reHandshake("rsa key expired");
    }

    private void reHandshake(String reason) {
        ConnLog.i(TAG, "reHandshake for reason: " + reason);
        // Attempts are scheduled through the shared Backoff, which is reset on success and on
        // shutdown.
        retry.retry(ConnectionManager.executorService(), this::handshake);
    }

    public void handshake() {
        handshakeStartTime = ConnUtils.nowInMills();
        ConnLog.i(TAG, "handshake");
        InkeProtocol request = buildHandShakeRequest();
        conn.send(request, new Connection.Callback() {
            @Override
            public void onFail(int error_code, Throwable throwable) {
                ConnLog.e(TAG, "send handshake request fail, code:" + error_code, throwable);
            }

            @Override
            public void onSuccess() {
                ConnLog.i(TAG, "send handshake request success");
            }
        });
        // When the Timeout check fires, a TimeoutEvent is raised on the connection for observers
        // such as KeepChannelActive.
        timeout.startCheck(() -> {
            TimeoutEvent event = new TimeoutEvent(TimeoutEvent.HANDSHAKE_TIMEOUT, timeout.getTimeoutInMills());
            conn.fireUserEvent(event);
        });
    }

    @Override
    public void onShutdown() {
        timeout.cancel();
        retry.reset();
    }

    private InkeProtocol buildHandShakeRequest() {
        final InkeProtocol protocol = conn.create(cmd);

        addReAck(protocol);

        Request request = new Request(conn.getUid());
        mDecryptionKey = request.rawRandomKey;

        ByteBuf buf = Unpooled.buffer();
        try {
            request.writeToByteBuf(buf);
            int readableBytes = buf.readableBytes();
            byte[] src = new byte[readableBytes];
            buf.readBytes(src);
            protocol.body = src;
            protocol.bodyLength = UInt16.of(readableBytes);
        } finally {
            // The temporary buffer is released in every case, since its bytes have already been
            // copied into the body.
            buf.clear();
            ReferenceCountUtil.release(buf);
        }

        return protocol;
    }

    private void addReAck(InkeProtocol protocol) {
        try {
            String headInJson = protocol.headerInJson;
            // Existing header fields are kept. A failure is only logged, so the request still goes
            // out without the flag.
            JSONObject jsonObject = TextUtils.isEmpty(headInJson) ? new JSONObject() : new JSONObject(headInJson);
            jsonObject.put("re-ack", "true");
            protocol.headerInJson = jsonObject.toString();
        } catch (Exception e) {
            ConnLog.e(TAG, "添加re-ack发生异常", e);
        }
    }

    public byte[] decrypt(byte[] src) {
        // The field is read once into a local so the null check and the call use the same
        // instance.
        Rc4Manager rc4Manager = this.rc4Manager;
        return rc4Manager != null ? rc4Manager.decryptAndUnZip(src) : src;
    }

    public byte[] encrypt(byte[] src) {
        Rc4Manager rc4Manager = this.rc4Manager;
        return rc4Manager != null ? rc4Manager.encrypt(src) : src;
    }
}
