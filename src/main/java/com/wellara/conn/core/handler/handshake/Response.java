/*
 * Parses the decrypted handshake reply JSON, whose "key" string becomes the session RC4 key. A
 * missing field or bad JSON is rethrown as an unchecked RuntimeException.
 */
package com.wellara.conn.core.handler.handshake;

import org.json.JSONException;
import org.json.JSONObject;

class Response {

    final String key;

    private Response(String key) {
        this.key = key;
    }

    static Response fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String key = jsonObject.getString("key");
            return new Response(key);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
            "key='" + key + '\'' +
            '}';
    }
}
