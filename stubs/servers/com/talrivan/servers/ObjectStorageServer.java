// Server replacement for the object storage behind the upload tokens, on 127.0.0.1: a PUT to a
// URL that sign() made stores the body under its key when the signature holds and the body's MD5
// matches the Content-MD5 header (Base64 of the raw digest); a GET of /o/<key> gives it back.
package com.talrivan.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ObjectStorageServer {

    private final HttpServer server;
    private final byte[] secret = new byte[16];
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public ObjectStorageServer() throws IOException {
        new SecureRandom().nextBytes(secret);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/o/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/o/";
    }

    /** The signed PUT URL of a key. */
    public String signedPutUrl(String key) {
        return base() + key + "?signature=" + sign(key);
    }

    public void stop() {
        server.stop(0);
    }

    private String sign(String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/o/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] data = objects.get(key);
            send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (!"PUT".equals(exchange.getRequestMethod()) || query == null || !query.equals("signature=" + sign(key))) {
            send(exchange, 403, new byte[0]);
            return;
        }
        String md5 = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (md5 == null || !md5.equals(md5Base64(body))) {
            send(exchange, 400, new byte[0]);
            return;
        }
        objects.put(key, body);
        send(exchange, 200, new byte[0]);
    }

    static String md5Base64(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
