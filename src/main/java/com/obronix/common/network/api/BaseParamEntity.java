/*
 * Request parameter entity that adds headers to the inherited header map, creating the map on
 * first use.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.ParamEntity;

import java.util.LinkedHashMap;

/**
 * 基础请求
 */
public class BaseParamEntity extends ParamEntity {

    /**
     * 需要添加头
     *
     * @param key
     * @param value
     */
    public void addHeader(String key, String value) {
        // Empty or null keys or values are skipped, and a repeated key replaces its old value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (null == headerMap) {
                headerMap = new LinkedHashMap<String, String>();
            }
            headerMap.put(key, value);
        }
    }

    public void addAppKeyHeader(String appKey) {

    }
}
