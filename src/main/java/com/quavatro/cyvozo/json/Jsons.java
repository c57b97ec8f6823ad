/*
 * Wraps one shared Gson instance with static helpers that turn an object into JSON or parse JSON
 * text into a class, a Type or an ArrayList of a class. The instance is built once in the static
 * initializer, with custom Boolean and Map deserializers and HTML escaping turned off. The parse
 * helpers return null for empty input, and they log and return null when Gson throws.
 */
package com.quavatro.cyvozo.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obronix.common.network.gson.BooleanDeserializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Jsons {
    private static Gson gson;

    private Jsons() {
    }

    /**
     * Describes ArrayList<type> to Gson, so parseJson2List can ask for a list of a class known
     * only at runtime.
     */
    public static final class ListParameterizedType implements ParameterizedType {
        private final Type type;

        private ListParameterizedType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    static {
        Jsons.initGson();
    }

    private static void initGson() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();
        // Registering for both Boolean.class and Boolean.TYPE covers boxed and primitive boolean
        // fields. Registering for both HashMap and Map sends fields of either declared type
        // through MapDeserializer.
        gson = new GsonBuilder().registerTypeAdapter(Boolean.class, booleanDeserializer).registerTypeAdapter(Boolean.TYPE, booleanDeserializer).registerTypeAdapter(HashMap.class, mapDeserializer).registerTypeAdapter(Map.class, mapDeserializer).disableHtmlEscaping().create();
    }

    public static String toJson(Object src) {
        if (gson == null) {
            return null;
        }
        return gson.toJson(src);
    }

    /**
     * A JSON value that does not fit classOfT, or malformed text, is logged with the full JSON and
     * gives null rather than an exception.
     */
    public static <E> E parseJson(String json, Class<E> classOfT) {
        if (TextUtils.isEmpty(json) || gson == null) {
            return null;
        }
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.e("Jsons", "解析json过程中发生异常: " + "json: + " + json + " class: " + classOfT.getName(), e);
        }
        return null;
    }

    public static <E> E fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json) || gson == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Log.e("Jsons", "解析json过程中发生异常: " + "json: + " + json + " class: " + type.toString(), e);
        }
        return null;
    }

    public static <E> List<E> parseJson2List(String json, Class<E> classOfT) {
        if (TextUtils.isEmpty(json) || gson == null) {
            return null;
        }
        try {
            return gson.fromJson(json, new ListParameterizedType(classOfT));
        } catch (Exception e) {
            // malformed input yields null
            Log.e("Jsons", "解析json过程中发生异常: " + "json: + " + json + " class: " + classOfT.getName(), e);
        }
        return null;
    }
}
