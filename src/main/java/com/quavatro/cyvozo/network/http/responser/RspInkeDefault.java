/*
 * Parses the whole response body into an instance of the given entity class, after passing it
 * through a global, ordered chain of ResultInterpolation rewrites.
 */
package com.quavatro.cyvozo.network.http.responser;

import com.quavatro.cyvozo.json.Jsons;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 通用网络请求响应的基类,不管数据如何取出,此处的E一定是你请求的完整目标对象
 * 可进行参数的岔开取值拼接等操作,但此处一定是完整的解析,如实现
 * <b>注意:</b> A. 使用此 Response 务必请保证回包的数据格式一致 B. 如需获取特定字段请实现单独的 Response 并继承于 {@link RspInkeDefault}
 */
public class RspInkeDefault<E> extends BaseInkeResponser {

    private static volatile ArrayList<ResultInterpolation> list = new ArrayList<>();

    private static final String TAG = RspInkeDefault.class.getSimpleName();

    private Class<E> mEntityClass;

    protected E resultEntity;

    /**
     * Static synchronized methods lock RspInkeDefault.class, the same monitor parserBody uses, so
     * the list is not changed mid-iteration; adding one twice applies it twice.
     */
    public static synchronized void addInterpolation(ResultInterpolation interpolation) {
        list.add(interpolation);
    }

    public static synchronized void removeInterpolation(ResultInterpolation interpolation) {
        // ArrayList.remove drops only the first matching entry.
        list.remove(interpolation);
    }

    /**
     * 只能是无成员变量的类，不然范型会被擦除
     */
    public RspInkeDefault(Class<E> entityClass) {
        mEntityClass = entityClass;
    }

    @Override
    public boolean parserBody(String result, JSONObject root) {
        synchronized (RspInkeDefault.class) {
            for (ResultInterpolation interpolation : list) {
                result = interpolation.handleResult(result);
            }
        }
        this.resultEntity = Jsons.parseJson(result, mEntityClass);
        // Success means Jsons.parseJson returned a non-null entity.
        return resultEntity != null;
    }

    public E getResultEntity() {
        return resultEntity;
    }

}
