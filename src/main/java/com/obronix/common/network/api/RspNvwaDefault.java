/*
 * Parses a response body into an entity of the class given at construction, using a Gson whose
 * BooleanDeserializer covers both Boolean and boolean. isSuccess(JSONObject) forwards an optional
 * jump object with a non-empty url to the registered HttpInterceptor's dialog hook, stores
 * dm_error and error_msg, and reports the code to the interceptor's excute. parserBody maps the
 * data member when present, otherwise the whole body.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellara.core.framework.IKFramework;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.responser.BaseInkeResponser;
import com.obronix.common.network.gson.BooleanDeserializer;

import org.json.JSONObject;

/**
 * 通用返回处理类
 *
 * @param <E>
 */
public class RspNvwaDefault<E> extends BaseInkeResponser {
    private static final String TAG = RspNvwaDefault.class.getSimpleName();
    protected final int JUMP_CODE = 302;
    protected Gson gson;
    protected E resultEntity;

    protected final String KEY_DATA = "data";
    protected final String KEY_JUMP = "jump";
    protected JumpEntity jumpEntity;

    private Class<E> mEntityClass;

    public RspNvwaDefault(Class<E> entityClass) {
        super();
        mEntityClass = entityClass;
        /** 处理boolean字段前后端类型转换问题*/
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        this.gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(boolean.class, booleanDeserializer).create();
    }

    /**
     * 单独删议处理最终的解析内容,error exception 独立处理
     *
     * @param rawJson
     * @param rootJson
     * @return
     */
    @Override
    public boolean parserBody(String rawJson, JSONObject rootJson) {
        if (rootJson.has(KEY_DATA)) {
            JSONObject dataJson = rootJson.optJSONObject(KEY_DATA);
            // A null or non-object data value gives a null entity, so parserBody returns false;
            // without a data key, the fields of mEntityClass are read from the top level of
            // rawJson.
            this.resultEntity = null == dataJson ? null : gson.fromJson(dataJson.toString(), mEntityClass);
        } else {
            this.resultEntity = gson.fromJson(rawJson, mEntityClass);
        }

        return (null != this.resultEntity);
    }

    @Override
    public boolean isSuccess(JSONObject rootJson) {

        if (rootJson != null) {
            if (rootJson.has(KEY_JUMP)) {
                final JSONObject jumpJson = rootJson.optJSONObject(KEY_JUMP);
                if (null != jumpJson) {
                    // Uses a plain Gson, so the boolean adapter set up in the constructor does not
                    // apply here.
                    jumpEntity = new Gson().fromJson(jumpJson.toString(), JumpEntity.class);
                }
            }

            if (jumpEntity != null && !TextUtils.isEmpty(jumpEntity.url)) {
                HttpInterceptor httpInterceptor = IKFramework.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
                if (null != httpInterceptor) {
                    httpInterceptor.excuteGlobalDialog(jumpEntity);
                }
            }
        }

        // A missing dm_error defaults to 0 and counts as success; a missing error_msg falls back
        // to a fixed retry message.
        this.errorCode = rootJson.optInt("dm_error", 0);
        this.errorMessage = rootJson.optString("error_msg", "网络不稳定，请重试");

        HttpInterceptor httpInterceptor = IKFramework.getInstance().getService(NvwaNetworkService.class).getHttpInterceptor();
        if (null != httpInterceptor) {
            // Runs for every code, 0 included, so the interceptor sees successes too.
            httpInterceptor.excute(errorCode,errorMessage);
        }

        return (this.errorCode == 0);
    }

    @Override
    public String getErrorMessage() {
        IKLog.i("RspNvwaDefault", "errorCode:" + errorCode + "---errorMessage:" + super.getErrorMessage());
        // Example: code -1 with a non-empty message returns the fixed check-network text; code -1
        // with an empty message, or any other code, returns the stored message.
        if (errorCode == -1 && !TextUtils.isEmpty(super.getErrorMessage())) {
            return "请检查网络后重试";
        }
        return super.getErrorMessage();
    }

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    public void setResultEntity(E resultEntity) {
        this.resultEntity = resultEntity;
    }


}
