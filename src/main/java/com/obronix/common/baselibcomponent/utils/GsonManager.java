/*
 * Gives every caller one shared Gson for turning objects into JSON text and back. The static
 * instance is made when the class loads, and Gson instances can be shared across threads.
 */
package com.obronix.common.baselibcomponent.utils;

import com.google.gson.Gson;

/**
 * The one Gson the components share for their messages.
 */
public class GsonManager {
    private static final GsonManager INSTANCE = new GsonManager();
    private final Gson gson = new Gson();

    public static GsonManager getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
