// Server replacement for the app's push-registration server, on 127.0.0.1: records the token
// registrations it receives (see the class comment).
package com.talrivan.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * POST {@link #REGISTER_PATH}
 * (a user: body "id") and {@link #REGISTER_DEVICE_PATH} (a device: body "device_id") with a JSON
 * body; a body with "meta" [{push_type, token}] registers those tokens, one without drops every
 * token of that user or device. Each request is recorded; the reply is {"dm_error":0} or, for a
 * body that is not a JSON object, {"dm_error":-1}.
 */
public class PushRegisterServer {
    public static final String REGISTER_PATH = "/api/push/register";
    public static final String REGISTER_DEVICE_PATH = "/api/push/device/register";

    /** One request as the server received it. */
    public static class Received {
        public final String path;
        public final String rawQuery;
        public final JsonObject body;

        Received(String path, String rawQuery, JsonObject body) {
            this.path = path;
            this.rawQuery = rawQuery;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /** "user:<id>" or "device:<device_id>" to push_type to token. */
    private final Map<String, Map<Integer, String>> tokens = new ConcurrentHashMap<>();

    public PushRegisterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(REGISTER_PATH, exchange -> handle(exchange, "user:", "id"));
        server.createContext(REGISTER_DEVICE_PATH, exchange -> handle(exchange, "device:", "device_id"));
        server.start();
    }

    /** http://127.0.0.1:port, the domain the app puts its paths after. */
    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request received, waiting up to the given seconds; null if none came. */
    public Received next(long seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    /** The tokens now registered for a key such as "user:42" or "device:smid-1". */
    public Map<Integer, String> tokens(String owner) {
        Map<Integer, String> map = tokens.get(owner);
        return map == null ? new LinkedHashMap<>() : new LinkedHashMap<>(map);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, String ownerPrefix, String ownerField) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
            reply(exchange, 404, "{\"dm_error\":-1,\"error_msg\":\"not found\"}");
            return;
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement element = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            body = null;
        }
        Received request = new Received(exchange.getHttpContext().getPath(), rawQuery, body);
        if (body == null || !body.has(ownerField)) {
            received.add(request);
            reply(exchange, 200, "{\"dm_error\":-1,\"error_msg\":\"bad body\"}");
            return;
        }
        String owner = ownerPrefix + body.get(ownerField).getAsString();
        try {
            if (body.has("meta")) {
                Map<Integer, String> map = tokens.computeIfAbsent(owner, k -> new ConcurrentHashMap<>());
                for (JsonElement item : body.getAsJsonArray("meta")) {
                    JsonObject pair = item.getAsJsonObject();
                    map.put(pair.get("push_type").getAsInt(), pair.get("token").getAsString());
                }
            } else {
                tokens.remove(owner);
            }
        } catch (RuntimeException e) {
            received.add(request);
            reply(exchange, 200, "{\"dm_error\":-1,\"error_msg\":\"bad meta\"}");
            return;
        }
        received.add(request);
        reply(exchange, 200, "{\"dm_error\":0,\"error_msg\":\"\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
