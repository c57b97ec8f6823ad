/*
 * Carries the key, run code and time parsed from a server challenge's JSON.
 */
package com.wellara.conn.core.handler.validate;

import org.json.JSONObject;

public class ValidateIdRequest {

    public static ValidateIdRequest parse(JSONObject json) {
        // Missing fields become an empty string or 0, so parsing never throws on absent keys.
        String key = json.optString("key");
        String runCode = json.optString("runcode");
        long time = json.optLong("time");
        return new ValidateIdRequest(key, runCode, time);
    }


    public final String key;
    public final String runCode;
    public final long time;

    public ValidateIdRequest(String key, String runCode, long time) {
        this.key = key;
        this.runCode = runCode;
        this.time = time;
    }
}
