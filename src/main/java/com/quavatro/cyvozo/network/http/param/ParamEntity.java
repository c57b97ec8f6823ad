/*
 * Mutable holder for a request's URL, header map, AES key and URLBuilder; each setter returns this
 * so calls chain, e.g. new ParamEntity().requestUrl(u).headers(h).
 */
package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;

import java.util.LinkedHashMap;

/**
 * 数据请求包的基类,约束所有请求参数都必须按照此定义,可自行重写
 * 务必实现 URLBuilder 的 接口
 */
public class ParamEntity implements IParamEntity {

    public String requestUrl;

    public LinkedHashMap headerMap;

    /**
     * Has no setter, so it is only assigned directly through the public field.
     */
    public String aesKey;

    private URLBuilder builder;


    @Override
    public ParamEntity requestUrl(String url) {
        this.requestUrl = url;
        return this;
    }

    @Override
    public ParamEntity headers(LinkedHashMap headerMap) {
        this.headerMap = headerMap;
        return this;
    }

    @Override
    public ParamEntity builder(URLBuilder builder) {
        this.builder = builder;
        return this;
    }

    @Override
    public URLBuilder getBuilder() {
        return builder;
    }

}
