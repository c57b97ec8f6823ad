/*
 * Immutable RSA public key paired with its numeric ID, built directly or parsed from server JSON.
 */
package com.wellara.conn.core.crypto;

import org.json.JSONException;
import org.json.JSONObject;

public class RsaKey {

    /**
     * RSA 公钥 ID
     */
    public final int publicId;

    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        return "RsaKey{" +
            "publicId=" + publicId +
            ", publicKey='" + publicKey + '\'' +
            '}';
    }

    /**
     * Reads the integer "public_id" and the string "public_key". A missing field or malformed text
     * comes out as an unchecked RuntimeException instead of a checked JSONException.
     */
    public static RsaKey fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int publicId = jsonObject.getInt("public_id");
            String publicKey = jsonObject.getString("public_key");
            return new RsaKey(publicId, publicKey);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
