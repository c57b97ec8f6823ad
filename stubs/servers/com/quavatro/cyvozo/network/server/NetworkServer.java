// Server replacement (test code, 127.0.0.1): the app's HTTP services; see the class comment.
package com.quavatro.cyvozo.network.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Replacement of the app's HTTP services on 127.0.0.1 (okhttp's MockWebServer with a dispatcher
 * that works each reply out from the request):
 * <ul>
 * <li>GET {@link #TIME_CONFIG_PATH}: the time config; its httpdns_hostnames are the hosts given to
 * {@link #serveHost}; dm_error 1 when the query lacks the app's ik_appid.</li>
 * <li>GET /file/&lt;n&gt;: n bytes (byte i is i % 251), honouring a "Range: bytes=a-" header;
 * with ?throttle, 4 KiB each 20 ms.</li>
 * <li>PUT or POST /upload/&lt;name&gt;: keeps the body; replies {dm_error, size, md5 (hex)}.</li>
 * <li>/slow/&lt;ms&gt;: replies after ms; /status/&lt;code&gt;: replies with that HTTP status.</li>
 * <li>any other path: an echo {dm_error, method, path, query, body, headers, signed}.</li>
 * </ul>
 * A request carrying "Authorization: InkeV1 appId:sig" is checked against the app's secret
 * (HmacSHA1 over bundle id, Base64 MD5 of the body, method, Client-TimeStamp and raw query); a
 * wrong signature gets {dm_error 403}.
 */
public class NetworkServer {
    public static final String TIME_CONFIG_PATH = "/api/timeconfig";

    private final MockWebServer server = new MockWebServer();
    private final String bundleId;
    private final String appId;
    private final String secret;
    private final Map<String, List<String>> hosts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final BlockingQueue<RecordedRequest> received = new LinkedBlockingQueue<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final AtomicInteger count = new AtomicInteger();

    public NetworkServer(String bundleId, String appId, String secret) throws IOException {
        this.bundleId = bundleId;
        this.appId = appId;
        this.secret = secret;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request);
                return reply(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** http://127.0.0.1:port followed by path. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    public int port() {
        return server.getPort();
    }

    /** Names the ips of a host in the time config's httpdns_hostnames. */
    public void serveHost(String hostname, String... ips) {
        hosts.put(hostname, Arrays.asList(ips));
    }

    /** The body last uploaded under name, or null. */
    public byte[] uploaded(String name) {
        return uploads.get(name);
    }

    /** The next request received, waiting up to the given seconds; null if none came. */
    public RecordedRequest next(long seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse reply(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> segments = url.pathSegments();
        String path = url.encodedPath();
        byte[] body = request.getBody().readByteArray();
        if (path.startsWith("/slow/")) {
            return json(echo(request, url, body)).setHeadersDelay(Long.parseLong(segments.get(1)), TimeUnit.MILLISECONDS);
        }
        if (path.startsWith("/status/")) {
            return new MockResponse().setResponseCode(Integer.parseInt(segments.get(1))).setBody("status " + segments.get(1));
        }
        if (path.startsWith("/file/")) {
            MockResponse file = file(Integer.parseInt(segments.get(1)), request.getHeader("Range"));
            return url.queryParameter("throttle") == null ? file : file.throttleBody(4096, 20, TimeUnit.MILLISECONDS);
        }
        String authorization = request.getHeader("Authorization");
        if (authorization != null && !signatureValid(request, url, body, authorization)) {
            return json(error(403, "bad signature"));
        }
        if (path.equals(TIME_CONFIG_PATH)) {
            return json(timeConfig(url));
        }
        if (path.startsWith("/upload/")) {
            uploads.put(path.substring("/upload/".length()), body);
            JsonObject o = error(0, "");
            o.addProperty("size", body.length);
            o.addProperty("md5", hex(md5(body)));
            return json(o);
        }
        return json(echo(request, url, body));
    }

    private JsonObject timeConfig(HttpUrl url) {
        if (!appId.equals(url.queryParameter("ik_appid"))) {
            return error(1, "unknown app");
        }
        JsonObject o = error(0, "");
        o.addProperty("httpdns_switch", true);
        o.addProperty("httpdns_buffer", 2);
        o.addProperty("httpdns_refresh_timeout", 120);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<String>> host : hosts.entrySet()) {
            JsonObject h = new JsonObject();
            h.addProperty("hostname", host.getKey());
            h.add("ip", gson.toJsonTree(host.getValue()));
            list.add(h);
        }
        o.add("httpdns_hostnames", list);
        return o;
    }

    private JsonObject echo(RecordedRequest request, HttpUrl url, byte[] body) {
        JsonObject o = error(0, "");
        o.addProperty("method", request.getMethod());
        o.addProperty("path", url.encodedPath());
        Map<String, String> query = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            query.put(name, url.queryParameter(name));
        }
        o.add("query", gson.toJsonTree(query));
        o.addProperty("body", new String(body, StandardCharsets.UTF_8));
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : request.getHeaders().names()) {
            headers.put(name.toLowerCase(), request.getHeader(name));
        }
        o.add("headers", gson.toJsonTree(headers));
        o.addProperty("signed", request.getHeader("Authorization") != null);
        return o;
    }

    private MockResponse file(int size, String range) {
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        byte[] bytes = new byte[size - from];
        for (int i = from; i < size; i++) {
            bytes[i - from] = (byte) (i % 251);
        }
        MockResponse response = new MockResponse().setBody(new Buffer().write(bytes));
        if (from > 0) {
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        return response;
    }

    private boolean signatureValid(RecordedRequest request, HttpUrl url, byte[] body, String authorization) {
        try {
            String expectedPrefix = "InkeV1 " + appId + ":";
            if (!authorization.startsWith(expectedPrefix)) {
                return false;
            }
            String md5 = body.length == 0 ? "" : Base64.getEncoder().encodeToString(md5(body));
            String query = url.encodedQuery() == null ? "" : url.encodedQuery();
            String plain = bundleId + "\n" + md5 + "\n" + request.getMethod().toUpperCase() + "\n"
                    + request.getHeader("Client-TimeStamp") + "\n" + query;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            return expected.equals(authorization.substring(expectedPrefix.length()));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("dm_error", code);
        o.addProperty("error_msg", message);
        return o;
    }

    private MockResponse json(JsonObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("X-Trace-Id", "trace-" + count.incrementAndGet()).setBody(gson.toJson(o));
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
