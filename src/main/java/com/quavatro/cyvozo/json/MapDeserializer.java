/*
 * Turns a JSON object into a HashMap<String, Object> of plain Java values by recursing through the
 * tree. Nested objects become HashMaps, arrays become ArrayLists, numbers become Long or Double,
 * booleans become Boolean, other primitives become String, and JSON null becomes a null entry.
 * Jsons registers it for both HashMap and Map targets.
 */
package com.quavatro.cyvozo.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {
    MapDeserializer() {
    }

    @Override
    public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT,
                                               JsonDeserializationContext context) throws JsonParseException {
        // Only a JSON object can be mapped. An array or a primitive at the top level raises
        // JsonParseException, which the Jsons helpers catch and turn into null.
        if (!json.isJsonObject()) {
            throw new JsonParseException(json
                    + "is not instance of JsonObject, cannot be parsed to Map");
        }
        JsonObject jsonObject = json.getAsJsonObject();
        return deserializeJsonObj(jsonObject);
    }

    private HashMap<String, Object> deserializeJsonObj(JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject
                .entrySet()
                .iterator();
        Map.Entry<String, JsonElement> entry;
        // The order of the result follows HashMap iteration, not the order of the keys in the JSON
        // text.
        while (iterator.hasNext()) {
            entry = iterator.next();
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                map.put(entry.getKey(),
                        deserializeJsonPrimitive(value.getAsJsonPrimitive()));
            } else if (value instanceof JsonObject) {
                map.put(entry.getKey(),
                        deserializeJsonObj(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                map.put(entry.getKey(),
                        deserializeJsonArray(value.getAsJsonArray()));
            } else if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            }
        }
        return map;
    }

    /**
     * Chooses the Java type from the literal text. Exponent form gives a Long when the value is
     * whole, so "1e3" gives 1000L, while "2.5e-1" gives the Double 0.25. Without an exponent, a
     * dot means Double ("3.0" gives 3.0) and anything else means Long ("42" gives 42L). Strings
     * such as "7" stay String, because only real JSON numbers reach the first branch.
     */
    private Object deserializeJsonPrimitive(JsonPrimitive primitive) {
        if (primitive.isNumber()) {
            String numberStr = primitive.getAsString();
            if (numberStr.contains("e") || numberStr.contains("E")) {
                if (isInteger(primitive.getAsDouble())) {
                    return primitive.getAsLong();
                }
                return primitive.getAsDouble();
            }
            if (numberStr.contains(".")) {
                return primitive.getAsDouble();
            } else {
                return primitive.getAsLong();
            }
        } else if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else {
            return primitive.getAsString();
        }
    }

    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0, size = jsonArray.size(); i < size; i++) {
            JsonElement jsonElement = jsonArray.get(i);
            Object item = this.deserializeJsonElement(jsonElement);
            list.add(item);
        }
        return list;
    }

    /**
     * A JSON null inside an array falls into the last branch and becomes a null item, so the list
     * keeps the array's length.
     */
    private Object deserializeJsonElement(JsonElement jsonElement) {
        if (jsonElement.isJsonPrimitive()) {
            return deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive());
        } else if (jsonElement.isJsonObject()) {
            return deserializeJsonObj(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            return deserializeJsonArray(jsonElement.getAsJsonArray());
        } else {
            return null;
        }
    }

    /**
     * True when casting to long loses nothing. For example, 1000.0 casts to 1000 and matches,
     * while 0.25 casts to 0 and does not.
     */
    private boolean isInteger(final double v) {
        return (long) v == v;
    }
}
