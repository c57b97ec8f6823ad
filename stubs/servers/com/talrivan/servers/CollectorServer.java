// Server replacement for the tracking ("maidian") collector, on 127.0.0.1: takes POSTed event
// batches (JSON lines, gzipped when Content-Encoding says so) and stores each event with the
// query it came with. setAvailable(false) makes it answer 503, as a collector that is down.
package com.talrivan.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class CollectorServer {

    /** One stored event: the event's JSON and the query parameters of its batch. */
    public static final class Event {
        public final JsonObject json;
        public final Map<String, String> query;

        Event(JsonObject json, Map<String, String> query) {
            this.json = json;
            this.query = query;
        }

        public String eid() {
            return json.has("md_eid") ? json.get("md_eid").getAsString() : null;
        }
    }

    private final HttpServer server;
    private final List<Event> events = new ArrayList<>();
    private volatile boolean available = true;
    private int batches;
    private int requests;

    public CollectorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The upload URL to give the app. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log/upload";
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    /** The first stored event of an event id, or null. */
    public synchronized Event event(String eid) {
        for (Event event : events) {
            if (eid.equals(event.eid())) {
                return event;
            }
        }
        return null;
    }

    /** The event ids stored so far, in order. */
    public synchronized List<String> eids() {
        List<String> eids = new ArrayList<>();
        for (Event event : events) {
            eids.add(event.eid());
        }
        return eids;
    }

    /** The batches stored so far. */
    public synchronized int batches() {
        return batches;
    }

    /** The requests received so far, refused ones included. */
    public synchronized int requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (this) {
            requests++;
        }
        if (!available || !"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, available ? 405 : 503, "{\"dm_error\":1}");
            return;
        }
        InputStream in = new ByteArrayInputStream(body);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        List<Event> received = new ArrayList<>();
        try {
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    received.add(new Event(JsonParser.parseString(line).getAsJsonObject(), query));
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"dm_error\":2}");
            return;
        }
        synchronized (this) {
            events.addAll(received);
            batches++;
        }
        reply(exchange, 200, "{\"dm_error\":0}");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
