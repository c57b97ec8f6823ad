package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Hands a repository's result on: no data, the data, or an error.
 */
public interface Dispatcher<T> {
    void dispatch();

    void dispatch(T t);

    void dispatch(NvwaError error);
}
