/*
 * Carries a request URL and a raw byte payload in public fields that callers fill directly.
 */
package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;

import java.util.LinkedHashMap;

public class ParamByteEntity implements IParamEntity {

    public String requestUrl;

    public byte[] bytes;


    /**
     * Returns null and leaves requestUrl unset; like the other overrides here, it stores nothing.
     */
    @Override
    public ParamEntity requestUrl(String url) {
        return null;
    }

    @Override
    public ParamEntity headers(LinkedHashMap headerMap) {
        return null;
    }

    @Override
    public ParamEntity builder(URLBuilder builder) {

        return null;
    }

    @Override
    public URLBuilder getBuilder() {
        return null;
    }
}
