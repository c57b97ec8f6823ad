// Server replacement for the log-task service, on 127.0.0.1: the status query of an app
// ({"app_name"}) answers status 1 while a log fetch is ordered for it (order()), else 0; the
// result update ({"app_name", "result":{"url"}}) records the uploaded log's URL and ends the order.
package com.talrivan.servers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogTaskServer {

    private final HttpServer server;
    private final Set<String> ordered = new HashSet<>();
    private final List<String> results = new ArrayList<>();
    private int queries;

    public LogTaskServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/status", exchange -> handle(exchange, true));
        server.createContext("/result", exchange -> handle(exchange, false));
        server.start();
    }

    public String statusUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/status";
    }

    public String resultUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/result";
    }

    /** Orders the app to upload its logs. */
    public synchronized void order(String appName) {
        ordered.add(appName);
    }

    public synchronized int queries() {
        return queries;
    }

    /** The log URLs the apps reported, in order. */
    public synchronized List<String> results() {
        return new ArrayList<>(results);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean status) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            CollectorServer.reply(exchange, 200, "{\"dm_error\":400,\"error_msg\":\"bad request\"}");
            return;
        }
        String app = request.has("app_name") ? request.get("app_name").getAsString() : "";
        synchronized (this) {
            if (status) {
                queries++;
                CollectorServer.reply(exchange, 200, "{\"dm_error\":0,\"data\":{\"status\":" + (ordered.contains(app) ? 1 : 0) + "}}");
                return;
            }
            if (!ordered.remove(app) || !request.has("result")) {
                CollectorServer.reply(exchange, 200, "{\"dm_error\":404,\"error_msg\":\"no task\"}");
                return;
            }
            results.add(request.getAsJsonObject("result").get("url").getAsString());
        }
        CollectorServer.reply(exchange, 200, "{\"dm_error\":0,\"error_msg\":\"\"}");
    }
}
