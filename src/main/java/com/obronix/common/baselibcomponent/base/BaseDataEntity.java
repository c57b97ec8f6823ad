/*
 * Serializable data holder with an optional generic extra payload, which can be turned into JSON
 * whole or on its own.
 */
package com.obronix.common.baselibcomponent.base;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.io.Serializable;

public class BaseDataEntity<E> implements ProguardKeep, Serializable{
    public E extra;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String extraToJson() {
        // A missing extra yields null.
        if (extra == null) {
            return null;
        }
        return new Gson().toJson(extra);
    }
}
