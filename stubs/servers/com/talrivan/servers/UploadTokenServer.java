// Server replacement for the upload-token service, on 127.0.0.1: for each item of a POSTed
// {"resource":[{type, length, md5, task, opt}]} it answers a signed PUT URL of the object storage
// replacement, the headers the PUT must carry and the URL the object is then read from.
package com.talrivan.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadTokenServer {

    private final HttpServer server;
    private final ObjectStorageServer storage;
    private final AtomicInteger counter = new AtomicInteger();

    public UploadTokenServer(ObjectStorageServer storage) throws IOException {
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonArray resource;
        try {
            resource = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("resource");
        } catch (RuntimeException e) {
            CollectorServer.reply(exchange, 200, "{\"dm_error\":400,\"error_msg\":\"bad request\"}");
            return;
        }
        JsonArray response = new JsonArray();
        for (JsonElement element : resource) {
            JsonObject item = element.getAsJsonObject();
            String task = item.has("task") ? item.get("task").getAsString() : "task";
            String key = task.replaceAll("[^A-Za-z0-9_./-]", "_") + "/" + counter.incrementAndGet() + "." + item.get("type").getAsString();
            JsonObject headers = new JsonObject();
            headers.add("Content-Type", single("application/octet-stream"));
            headers.add("Content-MD5", single(item.get("md5").getAsString()));
            JsonObject target = new JsonObject();
            target.addProperty("method", "PUT");
            target.addProperty("url", storage.signedPutUrl(key));
            target.add("headers", headers);
            target.addProperty("effect_url", storage.base() + key);
            target.addProperty("md5", item.get("md5").getAsString());
            response.add(target);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("dm_error", 0);
        reply.addProperty("error_msg", "");
        reply.add("response", response);
        CollectorServer.reply(exchange, 200, reply.toString());
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }
}
