/*
 * Base for repositories that turn connection message strings into T: text from a registered data
 * source is converted by Gson, passed through the added interceptors, and handed to every
 * dispatcher.
 */
package com.obronix.common.newconnection.api;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;
import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConnRepository<T> {
    protected List<DataInterceptor<T>> interceptorList = new ArrayList<>();
    protected List<Dispatcher> dispatcherList = new ArrayList<>();
    /**
     * Stays null when constructed with a null class, and intercept uses it, so subclasses that
     * rely on intercept must pass a class.
     */
    protected GsonConverterInterceptor<T> gsonConvertInterceptor;

    public AbstractConnRepository(Class<T> tClass) {
        if (tClass != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(tClass);
        }
    }

    /**
     * Appends rather than replaces, so each call adds another dispatcher; null is ignored.
     */
    public void setDispatcher(Dispatcher dispatcher) {
        if (dispatcher != null) {
            dispatcherList.add(dispatcher);
        }
    }

    /**
     * Interceptors run in the order added, each receiving the previous one's output, and the final
     * value goes to all dispatchers.
     */
    protected void intercept(String result) {
        T e = gsonConvertInterceptor.intercept(result);
        for (DataInterceptor<T> tDataInterceptor : interceptorList) {
            e = tDataInterceptor.intercept(e);
        }
        dispatch(e);
    }

    protected void dispatch() {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch();
        }
    }

    protected void dispatch(T e) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(e);
        }
    }

    protected void dispatch(NvwaError e) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(e);
        }
    }

    /**
     * Routes every string the source reports into intercept.
     */
    protected void registerConnectionDataSource(ConnectionDataSource dataSource) {
        dataSource.setListener(new ConnectionDataSource.ConnectionDataSourceListener() {
            @Override
            public void onNewConnectionMsg(String result) {
                intercept(result);
            }
        });
    }

    /**
     * An interceptor already present by equals is not added again.
     */
    protected void addInterceptor(DataInterceptor interceptor) {
        if (interceptorList.contains(interceptor)) {
            return;
        }
        interceptorList.add(interceptor);
    }

    public String toJson(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }
}
