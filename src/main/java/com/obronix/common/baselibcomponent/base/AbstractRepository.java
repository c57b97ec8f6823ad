/*
 * Base for repositories that turn a raw string result into a typed object and fan it out.
 * intercept converts the string with a Gson interceptor for the class given at construction. It
 * then passes the object through each added DataInterceptor in insertion order and hands the
 * result to every registered Dispatcher. Errors and payload-free notifications go straight to the
 * dispatchers.
 */
package com.obronix.common.baselibcomponent.base;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRepository<T> {

    protected List<DataInterceptor<T>> interceptorList = new ArrayList<>();
    protected List<Dispatcher>         dispatcherList  = new ArrayList<>();

    protected GsonConverterInterceptor<T> gsonConvertInterceptor;

    /**
     * Only a non-null class creates the converter that intercept uses.
     */
    public AbstractRepository(Class<T> clazz) {
        if (clazz != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(clazz);
        }
    }

    public void setDispatcher(Dispatcher dispatcher) {
        if (dispatcher != null) {
            dispatcherList.add(dispatcher);
        }
    }

    /**
     * 返回数据经过拦截器链条处理后分发
     */
    protected void intercept(String result) {
        // Each interceptor receives the previous one's output, so the order of addInterceptor
        // calls decides the result.
        T t = gsonConvertInterceptor.intercept(result);
        for (DataInterceptor<T> interceptor : interceptorList) {
            t = interceptor.intercept(t);
        }
        dispatch(t);
    }


    protected void dispatch() {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch();
        }
    }


    protected void dispatch(T t) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(t);
        }
    }

    protected void dispatch(NvwaError errorEntity) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(errorEntity);
        }
    }

    /**
     * 子类可以在此添加 interceptor，重复的不再添加
     */
    protected void addInterceptor(DataInterceptor interceptor) {
        // Duplicates are detected with equals, so adding the same interceptor twice keeps a single
        // entry.
        if (!interceptorList.contains(interceptor))
            interceptorList.add(interceptor);
    }

    public String toJson(Object o) {
        return new Gson().toJson(o);
    }
}
