/*
 * Runs an HTTP fallback for one subscriber while its socket channel is down. When the connection
 * reports the channel inactive, it waits 3 seconds and then sends a subscribe request every 3
 * seconds to a backup URI from HttpBackManager. This continues until a successful subscribe result
 * for the same subscribe ID arrives, the connection shuts down, or cancel is called. Each response
 * is decoded into protocol messages, unzipped, filtered for duplicates and published to MsgCenter,
 * and every round reports an HttpBackMsgCountEvent. needBackup and the two futures are the shared
 * state; cancel and scheduleNext take the same lock.
 */
package com.wellara.conn.subscribe.httpback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.Decoder;
import com.wellara.conn.core.codec.Encoder;
import com.wellara.conn.core.codec.UnzipBody;
import com.wellara.conn.core.handler.uniq.Unique;
import com.wellara.conn.core.handler.uniq.UniqueInboundHandler;
import com.wellara.conn.core.handler.uniq.UniqueOutboundHandler;
import com.wellara.conn.core.msgcenter.MsgCenter;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.subscribe.Subscriber;
import com.wellara.conn.subscribe.event.HttpBackMsgCountEvent;
import com.wellara.conn.subscribe.event.SubscribeResultEvent;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xin.banana.base.Consumer;

public class HttpBackup implements ConnStateObserver {
    private static final String TAG = "HttpBackup";

    /**
     * One static thread serves every instance, so rounds for all subscribers run one after
     * another.
     */
    private static final ScheduledExecutorService sExecutor =
            Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, TAG));

    private final Connection conn;
    private final Subscriber subscriber;

    private final Decoder decoder;
    private final UnzipBody unzipBody;
    private final UniqueInboundHandler uniqueInbound;
    private final UniqueOutboundHandler uniqueOutbound;
    private final Encoder encoder;

    /**
     * Pending 3-second start task, replaced each time delaySubscribe runs.
     */
    private volatile Future<?> delayCheckFuture;
    /**
     * Pending next round, set only by scheduleNext.
     */
    private volatile Future<?> nextRequest = null;
    /**
     * Set true when the delayed start fires and false by cancel; every round and every reschedule
     * checks it.
     */
    private volatile boolean needBackup = false;

    public HttpBackup(Connection conn, Subscriber subscriber) {
        this.conn = conn;
        this.subscriber = subscriber;

        // The inbound and outbound handlers are both built on the same Unique taken from the
        // connection.
        Unique unique = conn.getUnique();
        this.decoder = new Decoder();
        this.unzipBody = new UnzipBody(conn);

        this.uniqueInbound = new UniqueInboundHandler(unique);
        this.uniqueOutbound = new UniqueOutboundHandler(unique);
        this.encoder = new Encoder();
    }

    /**
     * 延迟订阅
     */
    @Override
    public void onChannelInActive() {
        delaySubscribe();
    }

    @Override
    public void onUserEvent(Object evt) {
        if (!(evt instanceof SubscribeResultEvent)) {
            return;
        }
        SubscribeResultEvent event = (SubscribeResultEvent) evt;
        if (!TextUtils.equals(event.subscribeID, subscriber.getSubscribeID())) {
            return;
        }
        // Unsubscribe results and failed subscribes leave the loop running.
        if (event.action == Subscriber.ACTION_UN_SUBSCRIBE || !event.success) {
            return;
        }

        // 订阅成功则停止后续的 http 重试
        cancel();
    }

    @Override
    public void onShutdown() {
        cancel();
    }

    public synchronized void cancel() {
        ConnLog.i(TAG, "cancelSubscribe, subscribeID = " + subscriber.getSubscribeID());
        needBackup = false;
        ConnUtils.cancelFuture(delayCheckFuture);
        ConnUtils.cancelFuture(nextRequest);
    }

    public void delaySubscribe() {
        ConnLog.i(TAG, "delaySubscribe, subscribeID = " + subscriber.getSubscribeID());
        // Cancelling first means repeated inactive events restart the 3-second wait instead of
        // stacking loops.
        cancel();

        delayCheckFuture = sExecutor.schedule(() -> {
            needBackup = true;
            subscribe();
        }, 3, TimeUnit.SECONDS);
    }

    /**
     * 通过 http 备份通道订阅，每 3 秒重试一次，直到被取消
     */
    private void subscribe() {
        String subscribeID = subscriber.getSubscribeID();

        // 已被取消
        if (!needBackup) {
            ConnLog.d(TAG, "is cancel, subscribeID = " + subscribeID);
            return;
        }
        // 连接已关闭则不再重试
        if (conn.isShutdown()) {
            ConnLog.d(TAG, "conn hasShutdown, subscribeID = " + subscribeID);
            return;
        }
        // No network and a missing URI both reschedule, so the loop keeps polling; the two early
        // returns above end it instead.
        if (!ConnUtils.isNetworkConnected()) {
            ConnLog.d(TAG, "no network, subscribeID = " + subscribeID);
            scheduleNext();
            return;
        }

        String targetUri = HttpBackManager.get();
        if (TextUtils.isEmpty(targetUri)) {
            ConnLog.w(TAG, "single_backup_uri is empty, subscribeID = " + subscribeID);
            scheduleNext();
            return;
        }

        ConnLog.d(TAG, String.format(Locale.US, "HttpBackup -> single_backup_uri = %s, subscribeID = %s", targetUri, subscribeID));

        // Taken before building the message, so a build failure reports the elapsed time.
        long startTime = SystemClock.elapsedRealtime();
        try {
            byte[] subscribeMsg = buildSubscribeMsg();
            // Reset so that the reported cost covers only the HTTP exchange.
            startTime = SystemClock.elapsedRealtime();
            byte[] bytes = HttpBackSender.send(targetUri, subscribeMsg);

            long cost = SystemClock.elapsedRealtime() - startTime;
            // If cancel ran during the send, the response is dropped and no event is fired.
            if (bytes != null && needBackup) {
                int msgCount = handleResult(bytes);
                conn.fireUserEvent(new HttpBackMsgCountEvent(true, msgCount, "", cost));
            }
        } catch (Exception e) {
            conn.fireUserEvent(new HttpBackMsgCountEvent(false, 0, e.getMessage(), SystemClock.elapsedRealtime() - startTime));
            ConnLog.w(TAG, String.format(Locale.US, "http 备份失败 error = %s, subscribeID = %s", e.getMessage(), subscribeID));
        } finally {
            // Runs after success and after failure, so an error never stops the loop while
            // needBackup is true.
            scheduleNext();
        }
    }

    /**
     * Checked under the lock that cancel takes, so a loop that was cancelled while it ran does not
     * schedule another round.
     */
    private synchronized void scheduleNext() {
        if (needBackup) {
            nextRequest = sExecutor.schedule(this::subscribe, 3, TimeUnit.SECONDS);
        }
    }

    private byte[] buildSubscribeMsg() {
        InkeProtocol protocol = subscriber.buildSubscribeMsg(conn, Subscriber.ACTION_SUBSCRIBE, subscriber.getSubscribeID());
        uniqueOutbound.addLocalMaxId(protocol);
        ByteBuf byteBuf = encoder.encode(protocol);
        // Copies the readable bytes of the encoded buffer into a new array for the HTTP body.
        return ByteBufUtil.getBytes(byteBuf);
    }

    private int handleResult(byte[] bytes) {
        String subscribeID = subscriber.getSubscribeID();
        ConnLog.d(TAG, String.format(Locale.US, "success = %d, subscribeID = %s", bytes.length, subscribeID));
        try {
            // A decode error is logged and counted as 0, so subscribe still fires a success event,
            // with msgCount 0.
            return decode(bytes, msg -> MsgCenter.getInstance().publishNewMsg(msg, data -> true));
        } catch (Exception e) {
            ConnLog.e(TAG, "解析回执消息失败, subscribeID = " + subscribeID, e);
            return 0;
        }
    }

    private int decode(byte[] bytes, Consumer<InkeProtocol> doOnSuccess) throws Exception {
        ByteBuf src = Unpooled.wrappedBuffer(bytes);
        try {
            int msgCount = 0;
            for (; ; ) {
                // Reads frames from the wrapped bytes until the decoder returns null; no channel
                // context is passed.
                InkeProtocol inkeProtocol = decoder.decode(null, src);
                if (inkeProtocol == null) {
                    break;
                }
                // Duplicates are counted but not published, so three frames with one duplicate
                // return 3 and publish 2.
                msgCount++;
                unzipBody.decodeBody(inkeProtocol);
                if (!uniqueInbound.isDuplicate(inkeProtocol)) {
                    ConnLog.d(TAG, String.format("http备份成功, subscribeID = %s, msg = %s", subscriber.getSubscribeID(), inkeProtocol));
                    doOnSuccess.accept(inkeProtocol);
                }
            }
            return msgCount;
        } finally {
            // Released even when decoding throws.
            ReferenceCountUtil.release(src);
        }
    }
}
