/*
 * Adds a second static interpolation list, separate from the RspInkeDefault one and guarded by its
 * own class monitor.
 */
package com.quavatro.cyvozo.network.http.responser;

import java.util.ArrayList;

import org.json.JSONObject;

public class RspInkeDefaultWithInterpolation<E> extends RspInkeDefault<E> {
    private static volatile ArrayList<ResultInterpolation> list = new ArrayList<>();

    public RspInkeDefaultWithInterpolation(Class<E> entityClass) {
        super(entityClass);
    }

    /**
     * These static methods hide the parent's, so calling them through this class registers only in
     * this class's list.
     */
    public static synchronized void addInterpolation(ResultInterpolation interpolation) {
        list.add(interpolation);
    }

    public static synchronized void removeInterpolation(ResultInterpolation interpolation) {
        list.remove(interpolation);
    }

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        synchronized (RspInkeDefaultWithInterpolation.class) {
            for (ResultInterpolation interpolation : list) {
                result = interpolation.handleResult(result);
            }
        }
        // The text rewritten by this list then passes through the parent's list, in that order,
        // before JSON parsing.
        return super.parserBody(result, jsonObject);
    }
}
