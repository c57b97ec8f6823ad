/*
 * Dispatcher that forwards each result or error to the one BaseDataListener given at construction.
 */
package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.baselibcomponent.http.NvwaError;

public class CallbackDispatcher<T> implements Dispatcher<T>{

    private BaseDataListener listener;

    public CallbackDispatcher(BaseDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispatch() {
        // With no payload, the listener still gets onNewData, with a new empty Object.
        listener.onNewData(new Object());
    }

    @Override
    public void dispatch(T t) {
        listener.onNewData(t);
    }

    @Override
    public void dispatch(NvwaError errorEntity) {
        listener.onError(errorEntity);
    }
}
