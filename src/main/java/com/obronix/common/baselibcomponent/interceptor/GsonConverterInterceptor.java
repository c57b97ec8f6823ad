/*
 * Converts a JSON string into an object of type T with Gson, using either a Class or a reflective
 * Type that the constructors store.
 */
package com.obronix.common.baselibcomponent.interceptor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson数据解释
 *
 */

public class GsonConverterInterceptor<T> extends Interceptor<String, T> {

    private Class<T> className;
    private Type type;

    public GsonConverterInterceptor(Class<T> className) {
        this.className = className;
    }

    //泛型T
    public GsonConverterInterceptor(Type type) {
        this.type = type;
    }

    public void setEntityClassName(Class<T> className) {
        this.className = className;
    }

    @Override
    public T intercept(String message) {
        // A new Gson is built on each call. A non-null className takes priority over type, so
        // calling setEntityClassName after the Type constructor switches to the Class. Gson
        // returns null for null input and throws JsonSyntaxException on malformed JSON.
        Gson gson = new Gson();
        if (className != null) {
            return gson.fromJson(message, className);
        } else {
            return gson.fromJson(message, type);
        }
    }
}
