/*
 * Keeps the raw body as the result string, skipping interpolations and JSON mapping; the class
 * argument is only passed up.
 */
package com.quavatro.cyvozo.network.http.responser;

import org.json.JSONObject;

public class RspStringResponser extends RspInkeDefault<String> {

    public RspStringResponser(Class<String> entityClass) {
        super(entityClass);
    }

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        resultEntity = result;
        return resultEntity != null;
    }
}
