/*
 * Base for response parsers, holding the request's parameter entity, HTTP headers, cache flag,
 * error code and message, and success flag. parseHeader turns a body into a JSONObject and lets
 * the subclass's isSuccess set the outcome; subclasses supply parser and parserBody. Instances are
 * Cloneable so a configured parser can be copied.
 */
package com.quavatro.cyvozo.network.http.responser;

import android.text.TextUtils;

import com.quavatro.cyvozo.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class AbstractResponser implements Cloneable {

    private static final String TAG = AbstractResponser.class.getSimpleName();

    /**
     * Starts at -1 until isSuccess or parseHeader sets it; parseHeader writes 0 when the body is
     * not valid JSON.
     */
    protected int errorCode = -1;
    public String errorMessage;

    public IParamEntity paramEntity;

    public Headers headers;

    protected boolean isCache = false;

    public boolean isSuccess = false;

    public abstract boolean isSuccess(JSONObject root);

    public abstract void parser(String result);

    public abstract boolean parserBody(String result, JSONObject jsonObject);

    public boolean isCache() {
        return isCache;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    @Override
    public AbstractResponser clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy, so the clone shares paramEntity and headers with the
        // original.
        return (AbstractResponser) super.clone();
    }

    public JSONObject parseHeader(String body) {
        JSONObject jObj = null;
        // An empty or null body skips parsing, leaving isSuccess and errorCode as they were and
        // returning an empty object.
        if (!TextUtils.isEmpty(body)) {
            try {
                jObj = new JSONObject(body);
                isSuccess = isSuccess(jObj);
            } catch (Exception e) {
                // json 解析出错，返回上层定义
                errorCode = 0;
                // A body that fails to parse, or an isSuccess that throws, is treated as success
                // with code 0, leaving non-JSON bodies to the layers above.
                isSuccess = true;
                e.printStackTrace();
            }
        }
        if (jObj == null) jObj = new JSONObject();
        return jObj;
    }

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    public Object getParamEntity() {
        return paramEntity;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

}
