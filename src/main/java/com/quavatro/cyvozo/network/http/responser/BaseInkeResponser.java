/*
 * Parses responses whose JSON carries dm_error and error_msg. parser keeps the raw text and lets
 * parseHeader judge success. It hands the body to the subclass's parserBody only when the request
 * succeeded and the body is non-empty. Any failure is logged with the URL or urlKey from the
 * URLBuilder.Path annotation on the parameter entity's class.
 */
package com.quavatro.cyvozo.network.http.responser;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.network.builder.URLBuilder;

import org.json.JSONObject;

/**
 * 一些统一字段的解析及容错处理已在这里做好,直接使用即可
 */
public abstract class BaseInkeResponser extends AbstractResponser {

    private final static String TAG = "BaseInkeResponser";
    protected final String REQ_CODE = "dm_error";
    protected final String REQ_MSG = "error_msg";
    protected final String REQ_EXPIRE_TIME = "expire_time";
    protected final int SUCCESS_CODE = 0;
    protected final String DEFAULT_ERROR_MESSAGE = "网络不稳定，请重试";
    private volatile String rawResult;

    @Override
    public void parser(String result) {
        rawResult = result;
        try {
            JSONObject jsonObject = parseHeader(result);
            // 请求失败、回包为空或解析失败时都记录日志
            if (!isSuccess() || TextUtils.isEmpty(result) || !parserBody(result, jsonObject)) {
                // If paramEntity is null or its class lacks the annotation, this line throws, and
                // the outer catch logs that instead.
                URLBuilder.Path path = paramEntity.getClass().getAnnotation(URLBuilder.Path.class);
                Log.e("IKNetwork", "Gson parse error url or urlKey:" + (!path.url().isEmpty() ? path.url() : path.urlKey()) + "-- is request success?" + isSuccess());
            }
        } catch (Exception e) {
            Log.e("BaseInkeResponser", "parser:error: " + e.getMessage());
        }
    }

    @Override
    public boolean isSuccess(JSONObject root) {
        if (root != null) {
            // A missing dm_error counts as 0, so {} succeeds; {"dm_error":5} sets errorCode to 5
            // and the default message, and returns false.
            int status = root.optInt(REQ_CODE, SUCCESS_CODE);
            errorMessage = root.optString(REQ_MSG, DEFAULT_ERROR_MESSAGE);
            errorCode = status;
            if (status == SUCCESS_CODE)
                return true;
        }
        return false;
    }

    @Override
    public abstract boolean parserBody(String body, JSONObject root);

    public String getRawResult() {
        return rawResult;
    }

}
