/*
 * Turns a request's parameter map into an OkHttp RequestBody for each body type reqNetWork
 * supports: JSON text, raw bytes, a single string, multipart form data, a single file stream and a
 * JSON array. Single-value converters throw on maps with too many entries, and HttpWorker's error
 * handling turns that into a failed response.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.json.Jsons;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MapParamsConverter {
    private static final String TAG = "MapParamsConverter";


    /**
     * Serialises the map to JSON but labels it with OkHttpWorker.TEXT; an empty map yields an
     * empty body rather than {}.
     */
    public static RequestBody map2ForBody(Map<String, Object> params) {
        String paramStr = "";
        if (params.size() > 0) paramStr = Jsons.toJson(params);
        return RequestBody.create(OkHttpWorker.TEXT, paramStr);
    }

    /**
     * At most one entry is allowed and its value must be a byte[]; an empty map yields a
     * zero-length body.
     */
    public static RequestBody byte2ForBody(Map<String, Object> params) {
        byte[] bytes = new byte[0];
        Iterator<String> iterator = params.keySet().iterator();
        if (params.size() > 1)
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object byteObj = params.get(key);
            bytes = (byte[]) byteObj;
        }
        return RequestBody.create(OkHttpWorker.TEXT, bytes);
    }

    /**
     * Same single-entry rule with a String value; an empty map sends an empty string.
     */
    public static RequestBody stringForBody(Map<String, Object> params) {
        Iterator<String> iterator = params.keySet().iterator();
        if (params.size() > 1)
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");
        String value = "";
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object byteObj = params.get(key);
            value = (String) byteObj;
        }
        return RequestBody.create(OkHttpWorker.TEXT, value);
    }

    /**
     * A null or empty map yields a form body with no parts.
     */
    public static RequestBody map2FormData(Map<String, Object> params) {

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params == null || params.size() == 0)
            return multipartBodyBuilder.build();
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            // File values become file parts named after the file, with no content type; other
            // values are sent through toString.
            if (obj instanceof File) {
                File file = (File) obj;
                multipartBodyBuilder.addFormDataPart(key, file.getName(),
                        RequestBody.create(null, file));
            } else {
                multipartBodyBuilder.addFormDataPart(entry.getKey(), obj.toString());
            }
        }
        return multipartBodyBuilder.build();
    }

    /**
     * Sends the first File value found as the whole body and ignores every other entry; with no
     * File value, or a null map, it throws.
     */
    public static RequestBody map2Stream(Map<String, Object> params) {

        if (params != null) {
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                Object obj = entry.getValue();
                if (obj instanceof File) {
                    File file = (File) obj;
                    return RequestBody.create(null, file);
                    //此处只是一个文件上传，不在进行下面操作
                }
            }
        }
        throw new IllegalArgumentException("必须有File参数");

    }

    /**
     * Same as map2ForBody but labelled with OkHttpWorker.JSON.
     */
    public static RequestBody map2ForJSON(Map<String, Object> params) {
        String paramStr = "";
        if (params.size() > 0) paramStr = Jsons.toJson(params);
        return RequestBody.create(OkHttpWorker.JSON, paramStr);
    }

    /**
     * Exactly one entry is allowed and only its value is serialised, dropping the key, so a map
     * holding list mapped to [1,2] sends [1,2].
     */
    public static RequestBody map2ForJSONArray(Map<String, Object> params) {

        if (params.size() != 1)
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        String paramStr = "";
        Collection<Object> values = params.values();
        for (Object v : values) {
            paramStr = Jsons.toJson(v);
        }
        return RequestBody.create(OkHttpWorker.JSON, paramStr);
    }


}
