/*
 * Builds OkHttp request bodies in four ways. A single byte array is sent as UTF-8 text. A map is
 * serialized to JSON but labelled text/plain. A form is built from a BaseRequest's serialized
 * fields plus its reqBody entries. The reqBody map alone is sent as application/json. Empty input
 * gives an empty body rather than an error.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.cyvozo.json.Jsons;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于转化不同情况的body
 */

public final class RequestBodyConvert {

    /**
     * 构建 json类型
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 构建 普通类型
     */
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    public static final MediaType TEXT_ONLY = MediaType.parse("text/plain");

    /**
     * 构建TEXT格式 传输 唯一一个字节数组参数
     */
    public static RequestBody convertForByte(Map<String, Object> byteParam) {
        // Stays empty when the map has no entries, so an empty map sends a zero-length body. A
        // single entry replaces it, and a value that is not a byte[] fails the cast.
        byte[] s = new byte[0];
        Iterator i = byteParam.keySet().iterator();
        // Checked before reading, so two or more entries throw instead of one value being picked.
        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (i.hasNext()) {
            s = (byte[]) byteParam.get(i.next());
        }
        RequestBody body = RequestBody.create(TEXT, s);
        return body;
    }


    /**
     * 构建TEXT格式 传输 map 转成的 json 字符串
     */
    public static RequestBody mapForBody(Map<String, Object> vals) {
        String jsonStr = "";
        // An empty map sends an empty string, not "{}".
        if (vals.size() > 0) {
            jsonStr = Jsons.toJson(vals);
        }
        RequestBody body = RequestBody.create(TEXT, jsonStr);

        return body;
    }

    /**
     * 构建FORM格式 传输 from 表单数据
     */
    public static RequestBody convertForForm(BaseRequest baseRequest) {
        FormBody.Builder body = new FormBody.Builder();

        /**
         * 获取字段
         */
        String baseJson = Jsons.toJson(baseRequest);
        NetworkLogger.d(baseJson);

        try {
            // Round-trips the request through JSON so that each top-level serialized field becomes
            // one form pair.
            JSONObject baseJsonObject = new JSONObject(baseJson);
            Iterator it = baseJsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                body.add(key, baseJsonObject.getString(key));
            }
        } catch (JSONException e) {
            // A parse or lookup failure is only logged. Pairs added before it are kept, and
            // reqBody entries are still appended below.
            e.printStackTrace();
        }

        if (baseRequest.reqBody != null) {
            for (String key : baseRequest.reqBody.keySet()) {
                // Values go through toString, so a null value throws NullPointerException. The
                // builder appends, so a key present in both sources is sent twice.
                body.add(key, baseRequest.reqBody.get(key).toString());
            }
        }
        return body.build();
    }

    /**
     * 构建JSON格式 传输 json 字符串数据
     */
    public static RequestBody convertForJSON(BaseRequest baseRequest) {
        String jsonStr = "";
        // A null or empty reqBody sends an empty string with the JSON type, not "{}".
        if (baseRequest.reqBody != null && baseRequest.reqBody.size() > 0) {
            jsonStr = Jsons.toJson(baseRequest.reqBody);
        }
        RequestBody body = RequestBody.create(JSON, jsonStr);
        return body;
    }
}
