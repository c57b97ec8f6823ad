/*
 * Gson deserializer that turns any JSON primitive into a Boolean. Real booleans pass through,
 * numbers are true only when their int value is above zero (1 gives true, 0 or -3 false), and
 * strings are true only when they read "true" in any case. Anything else yields false.
 */
package com.obronix.common.network.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else if (primitive.isNumber()) {
                return primitive.getAsInt() > 0;
            } else if (primitive.isString()) {
                return "true".equalsIgnoreCase(primitive.getAsString());
            }
        }
        return false;
    }
}
