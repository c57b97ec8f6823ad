/*
 * Wraps one Netty TCP client channel and fans its lifecycle events out to a list of
 * ConnStateObserver objects. The constructor registers heartbeat, identity validation, message
 * publishing to MsgCenter and keep-active observers, and installs a backoff reconnect strategy;
 * subclasses add handlers through the two assemble pipeline hooks. connect builds a Bootstrap on a
 * shared event loop and hands it to the ConnectStrategy, which holds the active channel that send
 * writes to. Pipeline callbacks come back through WatchChannel into the on* methods. After
 * shutdown, connect, reconnect and the channel event dispatchers return early, and the observer
 * list is cleared.
 */
package com.wellara.conn.conn;

import android.text.TextUtils;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.codec.Decoder;
import com.wellara.conn.core.codec.Encoder;
import com.wellara.conn.core.connect.ConnectStrategy;
import com.wellara.conn.core.connect.SimpleConnectStrategy;
import com.wellara.conn.core.constant.Basic;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.constant.Mark;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.handler.KeepChannelActive;
import com.wellara.conn.core.handler.heartbeat.Heartbeat;
import com.wellara.conn.core.handler.login.Login;
import com.wellara.conn.core.handler.uniq.Unique;
import com.wellara.conn.core.handler.validate.ValidateIdentity;
import com.wellara.conn.core.msgcenter.MsgCenter;
import com.wellara.conn.core.reconnect.BackoffReconnect;
import com.wellara.conn.core.reconnect.ReconnectStrategy;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {

    private static final String TAG = "Connection";
    /**
     * Shared by every Connection instance; with one thread, the I/O and pipeline callbacks of all
     * channels run one after another on it.
     */
    private static final EventLoopGroup sEventLoop = new NioEventLoopGroup(1);
    private final UInt16 protocolVersion;
    private final UInt64 uid;
    /**
     * Lives on the Connection rather than in a pipeline, so the unique handlers that subclasses
     * add share one instance that survives reconnects.
     */
    private final Unique unique = new Unique(2000);
    /**
     * Created here but not registered as an observer; HandshakeConnection registers it and starts
     * login after a successful handshake.
     */
    protected final Login login = new Login(this);
    /**
     * Empty means no gid is known. It is reset to empty when the channel goes inactive, and
     * isGidValid accepts any incoming gid while it is empty.
     */
    private volatile String gid = ""; //链接gid标识
    /**
     * Read and written only under the instance lock. Only shutdown sets it and nothing resets it,
     * so a shut down Connection cannot connect again.
     */
    private boolean isShutdown = false; //是否关闭

    private volatile ConnectStrategy connectStrategy;  //连接策略
    /**
     * Copy-on-write, so observers can be added or removed while a dispatch loop iterates; each
     * iteration works on a snapshot of the list.
     */
    private final List<ConnStateObserver> mObservers; //回调观察者

    private volatile ReconnectStrategy reconnectStrategy;//重连接策略
    private volatile ConnSocketAddress connectedAddr;//当前连接 ip

    /**
     * Observers are appended in this order: heartbeat, identity validation, the MsgCenter
     * publisher, keep-active. Subclass constructors append theirs after super returns.
     */
    protected Connection(UInt64 uid, UInt16 protocolVersion) {
        this.connectStrategy = new SimpleConnectStrategy();
        this.mObservers = new CopyOnWriteArrayList<>();

        this.uid = uid;
        this.protocolVersion = protocolVersion;

        //心跳支持
        Heartbeat heartbeat = new Heartbeat(this, ConnectionManager.getHeartbeatPeriodInSeconds(), Cmd.HEART_BEAT_USER_CONNECTION);
        registerConnStateObserver(heartbeat);
        registerConnStateObserver(new ValidateIdentity(this));

        registerConnStateObserver(new ConnStateObserver() {

            //派发消息到业务层
            @Override
            public void onChannelRead(InkeProtocol inkeProtocol) {
                // Passes isGidValid along with each decoded message so it can be checked against
                // this connection's current gid.
                MsgCenter.getInstance().publishNewMsg(inkeProtocol, Connection.this::isGidValid);

            }

        });
        //保持channel活跃
        registerConnStateObserver(new KeepChannelActive(this));
        //注册 重连 策略
        setReconnectStrategy(new BackoffReconnect(400, 1.5F, 2000));
    }

    public UInt64 getUid() {
        return uid;
    }

    public Unique getUnique() {
        return unique;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }

    public void setConnectStrategy(ConnectStrategy connectStrategy) {
        this.connectStrategy = connectStrategy;
    }

    public void setReconnectStrategy(ReconnectStrategy reconnectStrategy) {
        this.reconnectStrategy = reconnectStrategy;
        // init runs on every replacement, binding each new strategy to this connection.
        reconnectStrategy.init(this);
    }

    public ConnSocketAddress getNextConnectAddr() {
        // This instance keeps no address list; ConnectionManager chooses which address comes next.
        return ConnectionManager.getNextIp();
    }

    public boolean getLoginStatus() {
        return login.isLogin();
    }

    public void refreshAtomInfo() {
        login.refreshAtomInfo();
    }

    public ConnSocketAddress getConnectedAddr() {
        return this.connectedAddr;
    }

    /**
     * 获取liveId的一些历史消息
     */
    public void syncHistoryMsg(String liveid, Callback callback) {
        // create already puts long-uid into the header, so liveid is merged into that JSON. For
        // example, {"long-uid":N} becomes {"long-uid":N,"liveid":"x"}. If parsing fails, the error
        // is logged and the request is still sent without liveid.
        InkeProtocol inkeProtocol = create(Cmd.SYNC);
        try {
            JSONObject headerJO;
            String inkeProtocolHeaderString = inkeProtocol.headerInJson;
            if (TextUtils.isEmpty(inkeProtocolHeaderString)) {
                headerJO = new JSONObject();
            } else {
                headerJO = new JSONObject(inkeProtocolHeaderString);
            }
            headerJO.put("liveid", liveid);
            inkeProtocol.headerInJson = headerJO.toString();
        } catch (Exception e) {
            ConnLog.e(TAG, "添加liveid发生异常", e);
        }
        send(inkeProtocol, callback);
    }

    public boolean isChannelActive() {
        // Only the connect strategy holds the channel, so this reports whatever channel it
        // currently keeps; this class stores none.
        return connectStrategy.getActiveChannel() != null;
    }

    public synchronized boolean isShutdown() {
        return this.isShutdown;
    }

    /**
     * 彻底关闭这个链接
     */
    public void shutdown() {
        // The flag is set and the attempt cancelled under the lock, so connect, reconnect and the
        // channel callbacks that check it afterwards return early. onShutdown runs outside the
        // lock, so observer callbacks do not hold it.
        synchronized (this) {
            this.isShutdown = true;
            connectStrategy.cancelConnect();
        }
        onShutdown();
    }

    /**
     * 重连策略
     */
    public final void reconnect(String reason) {
        // Returns when shut down or while an attempt is already in flight, so repeated failures do
        // not stack reconnects. Otherwise the strategy's current connection is cancelled before
        // the reconnect strategy takes over.
        if (isShutdown() || isConnecting()) {
            return;
        }
        ConnLog.d(TAG, "reconnect, reason: " + reason);
        connectStrategy.cancelConnect();
        reconnectStrategy.reconnect(reason);

    }

    /**
     * 是否正在进行链接
     */
    public boolean isConnecting() {
        return connectStrategy.isConnecting();
    }

    /**
     * 连接
     */
    public void connect(final String reason) {
        if (isShutdown()) {
            //a previous connection was shutdown, should not connect again
            ConnLog.w(TAG, "has shutdown, should not connect");
            return;
        }

        // Makes connect a no-op while a channel is active or an attempt is running, which lets
        // ConnManager.start call it on every start.
        if (isChannelActive() || isConnecting()) {
            ConnLog.w(TAG, this.getClass().getSimpleName() + " channel Active or isConnecting, no need to build new connection");
            return;
        }

        ConnLog.i(TAG, "connect, reason: " + reason);
        Bootstrap client = new Bootstrap();
        client.group(sEventLoop);
        // Keepalive probes stay on, TCP_NODELAY sends small frames without Nagle batching, and the
        // connect timeout comes from ConnectionManager.
        client.option(ChannelOption.SO_KEEPALIVE, true);
        client.option(ChannelOption.TCP_NODELAY, true);
        client.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, ConnectionManager.getConnectTimeoutInMills());
        client.channel(NioSocketChannel.class);
        client.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ChannelPipeline pipeline = ch.pipeline();
                preparePipeline(pipeline);
            }
        });

        // The strategy performs the connect and keeps the resulting channel, which isChannelActive
        // and send read back.
        connectStrategy.connect(client, this);
    }

    /**
     * 准备连接
     */
    protected final void preparePipeline(ChannelPipeline pipeline) {
        // Netty passes inbound events head to tail and outbound writes tail to head. The outbound
        // hook's handlers therefore sit between Encoder and Decoder, and the inbound hook's
        // handlers between Decoder and WatchChannel. The read-timeout handler comes last, after
        // WatchChannel.
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));
        pipeline.addLast(Encoder.NAME, new Encoder());
        assembleOutboundPipeline(pipeline);
        pipeline.addLast(Decoder.NAME, new Decoder());
        assembleInboundPipeline(pipeline);
        pipeline.addLast("inke-watch-conn-state", watchChannelState());
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(ConnectionManager.getDeadLinkTimeInSec(), TimeUnit.SECONDS));
    }

    /**
     * 注册连接监听
     */
    public void registerConnStateObserver(ConnStateObserver observer) {
        // Duplicates are allowed. An observer added twice is called twice, and unregister removes
        // one occurrence.
        this.mObservers.add(observer);
    }

    /**
     * 解除连接监听
     */
    public void unregisterConnStateObserver(ConnStateObserver observer) {
        this.mObservers.remove(observer);
    }

    /**
     * helper method
     */
    protected void onShutdown() {
        // Observers are told and then the list is cleared, so a second shutdown call, and any
        // later dispatch, reaches no observer.
        synchronized (this) {
            ConnUtils.checkState(isShutdown);
        }
        ConnUtils.foreach(mObservers, ConnStateObserver::onShutdown);
        this.mObservers.clear();
    }

    /**
     * helper method
     */
    public void onConnectStart() {
        ConnUtils.foreach(mObservers, ConnStateObserver::onConnectStart);
    }

    /**
     * helper method
     *
     * @param elapsedInMills 开始连接开始到实现的耗时
     */
    public void onConnectSuccess(ConnSocketAddress connectedAddr, long elapsedInMills) {
        // Stored before the observers run, so they can read getConnectedAddr inside
        // onConnectSuccess.
        this.connectedAddr = connectedAddr;
        ConnUtils.foreach(mObservers, (ob) -> {
            ob.onConnectSuccess(connectedAddr, elapsedInMills);
        });
    }

    /**
     * helper method
     *
     * @param elapsedInMills 开始连接开始到实现的耗时
     */
    public void onConnectCanceled(ConnSocketAddress connectingAddress, long elapsedInMills) {
        ConnUtils.foreach(mObservers, ob -> {
            ob.onConnectCanceled(connectingAddress, elapsedInMills);
        });
    }

    /**
     * helper method
     *
     * @param elapsedInMills 开始连接开始到实现的耗时
     */
    public void onConnectFailed(Throwable throwable, long elapsedInMills) {
        ConnUtils.foreach(mObservers, ob -> {
            ob.onConnectFailed(throwable, elapsedInMills);
        });
        // Every failed attempt also asks for a reconnect, which returns early once shut down or
        // while another attempt is connecting.
        reconnect("connect failed");
    }

    protected void onChannelActive(ChannelHandlerContext ctx) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, ob -> {
            // Through safe, an observer that throws is logged and reported to onExceptionCaught,
            // and the loop still reaches the remaining observers.
            safe(ob::onChannelActive);
        });
    }

    protected void onChannelInActive() {
        if (isShutdown()) {
            return;
        }
        synchronized (this) {
            // With gid cleared, messages arriving before a new gid is set are not checked against
            // the old channel's gid; isGidValid accepts them.
            setGid("");
        }
        ConnUtils.foreach(mObservers, ob -> {
            safe(ob::onChannelInActive);
        });
    }

    protected void onExceptionCaught(Throwable cause) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, ob -> {
            ob.onExceptionCaught(cause);
        });
    }

    /**
     * Dispatches straight to the observers without entering the channel pipeline, so no Netty
     * handler sees this event.
     */
    public void fireUserEvent(Object evt) {
        onUserEvent(evt);
    }

    protected void onUserEvent(Object evt) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, ob -> {
            safe(() -> ob.onUserEvent(evt));
        });
    }

    protected void onChannelRead(InkeProtocol msg) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, ob -> {
            safe(() -> ob.onChannelRead(msg));
        });
    }

    /**
     * Catches Exception only, so Errors still propagate. Reporting through onExceptionCaught tells
     * every observer about the failure, including the one that threw.
     */
    private void safe(Runnable callback) {
        try {
            callback.run();
        } catch (Exception e) {
            ConnLog.e(TAG, "exception caught", e);
            onExceptionCaught(e);
        }
    }

    private ChannelInboundHandlerAdapter watchChannelState() {
        // Each override calls super first, which forwards the event to the next handler, and then
        // notifies this Connection. The class is local, so each channel gets its own instance.
        class WatchChannel extends SimpleChannelInboundHandler<InkeProtocol> {
            @Override
            public void channelActive(ChannelHandlerContext ctx) throws Exception {
                super.channelActive(ctx);
                Connection.this.onChannelActive(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx) throws Exception {
                super.channelInactive(ctx);
                Connection.this.onChannelInActive();
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
                super.userEventTriggered(ctx, evt);
                Connection.this.onUserEvent(evt);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                Connection.this.onExceptionCaught(cause);
            }

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
                // Observers run before the message is forwarded, so the read-timeout handler after
                // this one sees it only once they return.
                Connection.this.onChannelRead(msg);
                //fire it so we also get downstream notification
                ctx.fireChannelRead(msg);
            }
        }
        return new WatchChannel();
    }


    /**
     * Every request starts from these defaults: mark with header, empty body, protocol uid 0 and a
     * fresh sequence number. The 64-bit uid travels only in the JSON header, so uid 42 gives the
     * header {"long-uid":42}. Callers then overwrite fields such as text or headerInJson.
     */
    public InkeProtocol create(UInt16 cmd) {
        InkeProtocol protocol = new InkeProtocol();
        protocol.basic = Basic.NORMAL;
        protocol.version = protocolVersion;
        protocol.cmd = cmd;
        protocol.session = ConnectionManager.getApkSession();
        protocol.seq = ConnUtils.genSeq();
        protocol.uid = UInt32.of(0);
        protocol.rescode = ResCode.REQUEST_RESPONSE;
        protocol.body = InkeProtocol.EMPTY_BODY;
        protocol.mark = Mark.MARK_WITH_HEADER;

        JSONObject header = new JSONObject();
        try {
            header.put("long-uid", uid.rawValue);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }

        String headerString = header.toString();
        protocol.headerInJson = headerString;
        return protocol;
    }

    public Future<Void> send(UInt16 cmd, JSONObject msg, Callback callback) {
        // The payload is wrapped with uid and, when known, gid before it becomes the frame's text.
        String str = wrapAsOutBoundMsg(msg);
        InkeProtocol protocol = this.create(cmd);
        protocol.text = str;
        return send(protocol, callback);
    }

    public Future<Void> send(InkeProtocol msg, Callback callback) {
        // Each failed check reports through the callback at once and returns null instead of a
        // Future. No channel gives CODE_NO_CONNECTION. A channel whose outbound buffer is over its
        // high-water mark, so that isWritable is false, gives CODE_BAD_STATE.
        Channel channel = connectStrategy.getActiveChannel();
        if (channel == null) {
            callback.onFail(Callback.CODE_NO_CONNECTION, new InkeConnException("connect is not alive"));
            return null;
        }
        if (!channel.isWritable()) {
            callback.onFail(Callback.CODE_BAD_STATE, new InkeConnException("connection is not isWritable"));
            return null;
        }
        try {
            ChannelFuture f = channel.writeAndFlush(msg);
            // The listener runs once the write completes; a cancelled write calls neither callback
            // method. An exception thrown while submitting the write is reported as
            // CODE_INTERNAL_ERROR.
            return f.addListener(future -> {
                if (future.isCancelled()) {
                    return;
                }
                if (future.isSuccess()) {
                    callback.onSuccess();
                } else {
                    callback.onFail(Callback.CODE_INTERNAL_ERROR, future.cause());
                }
            });
        } catch (Exception e) {
            callback.onFail(Callback.CODE_INTERNAL_ERROR, e);
            return null;
        }
    }

    /**
     * Changes the caller's object: when a gid is known, gid and clientId are added to raw itself
     * before it is nested. For example, gid "g1" and raw {"a":1} give
     * {"uid":U,"bus_buf":{"a":1,"gid":"g1","clientId":C}}. A null raw leaves bus_buf out, because
     * JSONObject.put with a null value removes the key.
     */
    public String wrapAsOutBoundMsg(JSONObject raw) {
        try {
            // append 'gid' field
            if (raw != null && !TextUtils.isEmpty(gid)) {
                raw.put("gid", gid);
                raw.put("clientId", ConnUtils.getClientId(uid.rawValue));
            }

            JSONObject jo = new JSONObject();
            jo.put("uid", uid.rawValue);
            jo.put("bus_buf", raw); // could be null

            return jo.toString();
        } catch (JSONException e) {
            // no way
            throw new RuntimeException("impossible", e);
        }
    }

    /**
     * Unlike the JSONObject overload, this adds no gid or clientId; the array is nested as it is.
     */
    public String wrapAsOutBoundMsg(JSONArray raw) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", uid.rawValue);
            jo.put("bus_buf", raw); // could be null
            return jo.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public boolean isGidValid(JSONObject inputJson) {
        // optString yields "" when the key is missing, so a message without gid counts as empty.
        // Examples: "g1" against own "" gives true, "g1" against "g1" gives true, and "g1" against
        // "g2" gives false.
        String in_gid = inputJson.optString("gid");
        //空，不判断
        boolean yes = TextUtils.isEmpty(in_gid);
        String my_gid = getGid();
        yes = yes || TextUtils.isEmpty(my_gid);
        yes = yes || TextUtils.equals(in_gid, my_gid);
        return yes;
    }

    /**
     * Adds nothing here. Overrides add handlers after Decoder and before WatchChannel, in the
     * order they call addLast.
     */
    protected void assembleInboundPipeline(ChannelPipeline pipeline) {
    }

    /**
     * Adds nothing here. Overrides add handlers after Encoder and before Decoder; since outbound
     * writes travel tail to head, the last one added handles a write first.
     */
    protected void assembleOutboundPipeline(ChannelPipeline pipeline) {
    }

    /**
     * onSuccess reports only that the write completed, not any reply. Failure codes are negative.
     */
    public interface Callback {
        int CODE_NO_CONNECTION = -1;
        int CODE_INTERNAL_ERROR = -2;
        int CODE_BAD_STATE = -3;

        void onSuccess();

        void onFail(int code, Throwable cause);
    }
}
