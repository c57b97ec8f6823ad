/*
 * Contract for request parameter objects: fluent calls set the URL, the header map and a
 * URLBuilder, each returning a ParamEntity, and getBuilder reads the builder back.
 */
package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 数据请求包的基类,约束所有请求参数都必须按照此定义,可自行重写
 * 务必实现 URLBuilder 的 接口
 */
public interface IParamEntity extends Serializable {

    /**
     * 请求的url
     */
    ParamEntity requestUrl(String url);

    /**
     * 请求的头部参数
     */
    ParamEntity headers(LinkedHashMap headerMap);

    ParamEntity builder(URLBuilder builder);

    URLBuilder getBuilder();
}
