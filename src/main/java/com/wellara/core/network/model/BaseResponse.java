package com.wellara.core.network.model;

import com.quavatro.cyvozo.json.Jsons;

import org.json.JSONObject;

/**
 * Holds the class to parse into, so a response body can be turned into an entity of type E.
 */
public class BaseResponse<E> {
    private Class<E> mEntityClass;
    protected E resultEntity;


    public BaseResponse(Class<E> entityClass) {
        this.mEntityClass = entityClass;
    }

    /**
     * 将 json 解析为实体对象
     *
     * @param json
     * @return 解析结果不为空时返回 true
     */
    public boolean parserBody(String json) {
        // The previous entity is overwritten on every call, even when this parse yields null.
        resultEntity = Jsons.parseJson(json, mEntityClass);
        return resultEntity != null;
    }

    /**
     *
     * @param json
     * @param data 未使用
     * @return
     *
     * @deprecated 改用 {@link #parserBody(String)}
     */
    @Deprecated
    public boolean parserBody(String json, JSONObject data) {
        return parserBody(json);
    }

    public E getResultEntity() {
        return resultEntity;
    }

    public Class<E> getType() {
        return mEntityClass;
    }
}
