// Server replacement (test code, 127.0.0.1): the long-connection server; see the class comment.
package com.wellara.conn.server;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.Decoder;
import com.wellara.conn.core.codec.Encoder;
import com.wellara.conn.core.constant.Basic;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.constant.Mark;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.constant.Version;
import com.wellara.conn.core.crypto.Rc4;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.util.Gzip;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Replacement of the long-connection server on 127.0.0.1, speaking the client's protocol with the
 * client's own frame, RC4 and gzip classes and its own RSA key pair (the client is given
 * {@link #publicKey()} under {@link #PUBLIC_ID}).
 * <ul>
 * <li>TCP: handshake (RSA, then the session key RC4-ed with the client's random key), login (a
 * gid per link, or a refusal), heartbeat echo, subscribe/unsubscribe, COMMON sends (a reply carrying b.id, then
 * "nvwa.c.bd" to the scene's subscribers and "nvwa.c.thin" to the users in bd.uids as 0xB002
 * broadcasts with a msg-id), SYNC (the scene's history), push with ack and ack-confirm, the
 * identity check; server to client bodies are gzip then RC4, broadcasts gzip only.</li>
 * <li>HTTP: GET {@link #CONFIG_PATH} (the connection config pointing at this server), POST
 * {@link #BACKUP_PATH} (one subscribe frame in, nothing after it; the scene's broadcast frames
 * newer than its max-id out).</li>
 * </ul>
 */
public class ConnServer {
    public static final int PUBLIC_ID = 7;
    public static final String CONFIG_PATH = "/api/conn/config";
    public static final String BACKUP_PATH = "/api/conn/backup";
    private static final String SALT = "::UID_SALT_PLACEHOLDER";

    private final KeyPair keys;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Channel server;
    private final MockWebServer http = new MockWebServer();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSONObject>> history = new ConcurrentHashMap<>();
    private final List<InkeProtocol> received = new ArrayList<>();
    private final Map<Integer, Integer> readUpTo = new HashMap<>();
    private final AtomicInteger links = new AtomicInteger();
    private final BlockingQueue<RecordedRequest> httpRequests = new LinkedBlockingQueue<>();
    private final Set<Integer> silent = ConcurrentHashMap.newKeySet();
    private final AtomicInteger msgIds = new AtomicInteger(100);
    private final AtomicInteger gids = new AtomicInteger();
    private volatile boolean refusing;
    private volatile UInt16 loginRescode = ResCode.SUCCESS;

    /** One client link and what the server knows of it. */
    private static final class Peer {
        final Channel channel;
        volatile String sessionKey;
        volatile long uid;
        volatile String gid = "";
        final Set<String> topics = ConcurrentHashMap.newKeySet();

        Peer(Channel channel) {
            this.channel = channel;
        }
    }

    public ConnServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        Peer peer = new Peer(ch);
                        ch.pipeline().addLast(new Decoder(), new SimpleChannelInboundHandler<InkeProtocol>() {
                            @Override
                            public void channelActive(ChannelHandlerContext ctx) {
                                if (refusing) {
                                    ctx.close();
                                } else {
                                    links.incrementAndGet();
                                    peers.add(peer);
                                }
                            }

                            @Override
                            public void channelInactive(ChannelHandlerContext ctx) {
                                peers.remove(peer);
                            }

                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol frame) throws Exception {
                                onFrame(peer, frame);
                            }
                        });
                    }
                }).bind(InetAddress.getByName("127.0.0.1"), 0).sync().channel();
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                httpRequests.add(request);
                return onHttp(request);
            }
        });
        http.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public int port() {
        return ((java.net.InetSocketAddress) server.localAddress()).getPort();
    }

    /** The HTTP host, as the app's host/testHost settings take it: http://127.0.0.1:port. */
    public String httpHost() {
        return "http://127.0.0.1:" + http.getPort();
    }

    /** The public key in plain Base64 (X.509), as the client stores it. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Leaves requests with this cmd unanswered. */
    public void ignore(UInt16 cmd) {
        silent.add(cmd.intValue());
    }

    /** Answers each later login with this rescode; a rescode other than SUCCESS refuses it. */
    public void answerLogins(UInt16 rescode) {
        loginRescode = rescode;
    }

    /** Closes every link and, while refusing, each new one. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
        if (refusing) {
            for (Peer peer : peers) {
                peer.channel.close();
            }
        }
    }

    /** Closes every link; clients may reconnect. */
    public void dropAll() {
        for (Peer peer : peers) {
            peer.channel.close();
        }
    }

    /** The next frame with this cmd a client sent (text decrypted), or null after the wait. */
    public InkeProtocol awaitReceived(UInt16 cmd, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            for (;;) {
                for (int i = readUpTo.getOrDefault(cmd.intValue(), 0); i < received.size(); i++) {
                    if (received.get(i).cmd.equals(cmd)) {
                        readUpTo.put(cmd.intValue(), i + 1);
                        return received.get(i);
                    }
                }
                readUpTo.put(cmd.intValue(), received.size());
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** The links accepted so far. */
    public int links() {
        return links.get();
    }

    public RecordedRequest awaitHttp(long timeoutMs) throws InterruptedException {
        return httpRequests.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Whether a logged-in link of uid has subscribed topic. */
    public boolean isSubscribed(long uid, String topic) {
        for (Peer peer : peers) {
            if (peer.uid == uid && peer.topics.contains(topic)) {
                return true;
            }
        }
        return false;
    }

    public String gidOf(long uid) {
        for (Peer peer : peers) {
            if (peer.uid == uid) {
                return peer.gid;
            }
        }
        return "";
    }

    /** Broadcasts message (0xB002, gzip, with a msg-id) to the scene's subscribers and keeps it. */
    public void broadcast(String liveid, JSONObject message) throws Exception {
        int msgId = msgIds.incrementAndGet();
        message.put("msg-id", msgId);
        history.computeIfAbsent(liveid, k -> new CopyOnWriteArrayList<>()).add(message);
        for (Peer peer : peers) {
            if (peer.topics.contains(liveid)) {
                peer.channel.writeAndFlush(broadcastFrame(message));
            }
        }
    }

    /** Sends json to uid's links under cmd, gzip then RC4 with each link's session key. */
    public void send(long uid, UInt16 cmd, UInt8 basic, String json) {
        for (Peer peer : peers) {
            if (peer.uid == uid && peer.sessionKey != null) {
                InkeProtocol p = frame(cmd, UInt16.of(0), encrypt(peer, json));
                p.basic = basic;
                peer.channel.writeAndFlush(encode(p));
            }
        }
    }

    /** Sends json to uid's links RC4-ed without gzip, as no server should. */
    public void sendPlainRc4(long uid, UInt16 cmd, String json) {
        for (Peer peer : peers) {
            if (peer.uid == uid) {
                peer.channel.writeAndFlush(encode(frame(cmd, UInt16.of(0), Rc4.base(ConnUtils.str2Bytes(json), peer.sessionKey))));
            }
        }
    }

    /** Pushes items (0x4005); with ack, basic 1 so that needack items wait for the server. */
    public void push(long uid, JSONArray items, boolean ack) {
        send(uid, Cmd.PUSH, ack ? Basic.SINGLE_PUSH_RESPONSE : Basic.NORMAL, items.toString());
    }

    /** Asks uid's links to prove their identity (0x5003). */
    public void validate(long uid, String key, String runcode, long time) throws Exception {
        send(uid, Cmd.SERVER_CRYPTO, Basic.NORMAL,
                new JSONObject().put("key", key).put("runcode", runcode).put("time", time).toString());
    }

    /** Tells uid's links that the server asks for a new handshake (rescode 0x71). */
    public void requireHandshake(long uid, UInt16 rescode) {
        for (Peer peer : peers) {
            if (peer.uid == uid) {
                peer.channel.writeAndFlush(encode(frame(Cmd.COMMON, rescode, InkeProtocol.EMPTY_BODY)));
            }
        }
    }

    public void shutdown() throws Exception {
        server.close().sync();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
        http.shutdown();
    }

    private void onFrame(Peer peer, InkeProtocol in) throws Exception {
        int cmd = in.cmd.intValue();
        if (cmd != Cmd.HAND_SHAKE_USER_CONNECTION.intValue() && cmd != Cmd.SUBSCRIBE.intValue()
                && cmd != Cmd.SYNC.intValue() && peer.sessionKey != null && in.body.length > 0) {
            in.text = ConnUtils.bytes2Str(Rc4.base(in.body, peer.sessionKey));
        }
        synchronized (received) {
            received.add(in);
            received.notifyAll();
        }
        if (silent.contains(cmd)) {
            return;
        }
        if (cmd == Cmd.HAND_SHAKE_USER_CONNECTION.intValue()) {
            handshake(peer, in);
        } else if (cmd == Cmd.LOGIN.intValue()) {
            JSONObject login = new JSONObject(in.text);
            peer.uid = login.getLong("uid");
            peer.gid = "gid-" + gids.incrementAndGet();
            peer.channel.writeAndFlush(encode(answer(in, loginRescode, encrypt(peer,
                    new JSONObject().put("gid", peer.gid).put("retcode", 0).toString()))));
        } else if (cmd == Cmd.HEART_BEAT_USER_CONNECTION.intValue()) {
            peer.channel.writeAndFlush(encode(frame(in.cmd, UInt16.of(0), InkeProtocol.EMPTY_BODY)));
        } else if (cmd == Cmd.SUBSCRIBE.intValue()) {
            int action = ((in.body[0] & 0xff) << 8) | (in.body[1] & 0xff);
            String liveid = topicOf(in);
            if (action == 0x200) {
                peer.topics.remove(liveid);
            } else {
                peer.topics.add(liveid);
            }
            peer.channel.writeAndFlush(encode(frame(in.cmd, UInt16.of(0), InkeProtocol.EMPTY_BODY)));
        } else if (cmd == Cmd.COMMON.intValue()) {
            common(peer, in);
        } else if (cmd == Cmd.SYNC.intValue()) {
            String liveid = new JSONObject(in.headerInJson).optString("liveid");
            List<JSONObject> kept = history.getOrDefault(liveid, new ArrayList<>());
            reply(peer, in, new JSONArray(kept).toString());
        } else if (cmd == Cmd.PUSH_ACK_TO_SERVER.intValue()) {
            JSONArray acked = new JSONObject(in.text).getJSONArray("bus_buf");
            reply(peer, frame(Cmd.PUSH_SYNC_FROM_SERVER, UInt16.of(0), InkeProtocol.EMPTY_BODY), acked.toString());
        }
    }

    private void handshake(Peer peer, InkeProtocol in) {
        ByteBuf body = Unpooled.wrappedBuffer(in.body);
        body.readUnsignedShort();
        int publicId = body.readUnsignedByte();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            ByteBuf plain = Unpooled.wrappedBuffer(cipher.doFinal(ByteBufUtil.getBytes(body)));
            String uidMd5 = field(plain);
            String randomKey = field(plain);
            long uid = new JSONObject(in.headerInJson).getLong("long-uid");
            if (publicId != PUBLIC_ID || !uidMd5.equals(ConnUtils.md5(uid + SALT).toLowerCase())) {
                throw new IllegalArgumentException("bad key id or uid");
            }
            peer.sessionKey = ConnUtils.genRandomStr(16);
            byte[] key = Rc4.base(ConnUtils.str2Bytes(new JSONObject().put("key", peer.sessionKey).toString()), randomKey);
            peer.channel.writeAndFlush(encode(answer(in, UInt16.of(0), key)));
        } catch (Exception e) {
            peer.channel.writeAndFlush(encode(answer(in, UInt16.of(1), InkeProtocol.EMPTY_BODY)));
        }
    }

    private void common(Peer peer, InkeProtocol in) throws Exception {
        JSONObject data = new JSONObject(in.text).getJSONObject("bus_buf");
        JSONObject b = data.getJSONObject("b");
        String ev = b.optString("ev");
        reply(peer, in, new JSONObject().put("b", new JSONObject().put("ev", ev).put("id", b.optString("id")).put("err", 0))
                .put("gid", peer.gid).toString());
        JSONObject bd = data.optJSONObject("bd");
        JSONArray ms = new JSONArray().put(new JSONObject().put("tp", ev).put("bd", bd));
        JSONObject out = new JSONObject().put("b", new JSONObject().put("ev", ev)).put("ms", ms);
        JSONArray uids = bd == null ? null : bd.optJSONArray("uids");
        if ("nvwa.c.thin".equals(ev) && uids != null) {
            for (int i = 0; i < uids.length(); i++) {
                JSONObject toUser = new JSONObject(out.toString()).put("liveid", "").put("userid", uids.getString(i))
                        .put("msg-id", msgIds.incrementAndGet());
                for (Peer to : peers) {
                    if (String.valueOf(to.uid).equals(uids.getString(i))) {
                        to.channel.writeAndFlush(broadcastFrame(toUser));
                    }
                }
            }
        } else {
            broadcast(data.optString("liveid"), out.put("liveid", data.optString("liveid")));
        }
    }

    private MockResponse onHttp(RecordedRequest request) {
        try {
            if (request.getPath().startsWith(CONFIG_PATH)) {
                JSONObject config = new JSONObject()
                        .put("single_ips", new JSONArray().put("127.0.0.1:" + port()))
                        .put("connect_timeout", 5).put("handshake_timeout", 5).put("login_timeout", 5)
                        .put("heartbeat_interval", 10).put("subscribe_timeout", 5)
                        .put("backup_connect_timeout", 3).put("backup_read_timeout", 3)
                        .put("single_backup_uri", new JSONArray().put(httpHost() + BACKUP_PATH));
                return new MockResponse().setBody(config.toString());
            }
            if (request.getPath().startsWith(BACKUP_PATH)) {
                ByteBuf body = Unpooled.wrappedBuffer(request.getBody().readByteArray());
                InkeProtocol in = new Decoder().decode(null, body);
                if (body.isReadable()) {
                    return new MockResponse().setResponseCode(400).setBody("bytes after the frame");
                }
                String liveid = topicOf(in);
                long maxId = new JSONObject(in.headerInJson).optLong("max-id", 0);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (JSONObject message : history.getOrDefault(liveid, new ArrayList<>())) {
                    if (message.getLong("msg-id") > maxId) {
                        out.write(ByteBufUtil.getBytes(broadcastFrame(message)));
                    }
                }
                return new MockResponse().setBody(new Buffer().write(out.toByteArray()));
            }
            return new MockResponse().setResponseCode(404);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private void reply(Peer peer, InkeProtocol in, String json) {
        peer.channel.writeAndFlush(encode(answer(in, UInt16.of(0), encrypt(peer, json))));
    }

    private static byte[] encrypt(Peer peer, String json) {
        return Rc4.base(Gzip.zip(ConnUtils.str2Bytes(json)), peer.sessionKey);
    }

    private static InkeProtocol answer(InkeProtocol in, UInt16 rescode, byte[] body) {
        InkeProtocol p = frame(in.cmd, rescode, body);
        p.seq = in.seq;
        return p;
    }

    private static ByteBuf broadcastFrame(JSONObject message) throws Exception {
        InkeProtocol p = frame(Cmd.BROADCAST_FROM_SERVER, UInt16.of(0), Gzip.zip(ConnUtils.str2Bytes(message.toString())));
        p.headerInJson = new JSONObject().put("msg-id", message.getLong("msg-id")).toString();
        return encode(p);
    }

    private static InkeProtocol frame(UInt16 cmd, UInt16 rescode, byte[] body) {
        InkeProtocol p = new InkeProtocol();
        p.mark = Mark.MARK_WITH_HEADER;
        p.version = Version.V_1;
        p.basic = Basic.NORMAL;
        p.cmd = cmd;
        p.seq = UInt16.of(0);
        p.uid = UInt32.of(0);
        p.session = UInt32.of(0);
        p.rescode = rescode;
        p.body = body;
        p.headerInJson = "{}";
        return p;
    }

    private static ByteBuf encode(InkeProtocol p) {
        return new Encoder().encode(p);
    }

    /** The liveid of a subscribe body: action, then domain, group, topic and liveid. */
    private static String topicOf(InkeProtocol subscribe) {
        ByteBuf body = Unpooled.wrappedBuffer(subscribe.body);
        body.skipBytes(2);
        String liveid = "";
        for (int i = 0; i < 4; i++) {
            liveid = field(body);
        }
        return liveid;
    }

    private static String field(ByteBuf buf) {
        byte[] bytes = new byte[buf.readUnsignedShort()];
        buf.readBytes(bytes);
        return ConnUtils.bytes2Str(bytes);
    }
}
