package com.obronix.common.baselibcomponent.base;

import com.obronix.common.baselibcomponent.http.NvwaError;

/**
 * Receives a repository's data or its error.
 */
public interface BaseDataListener {
    void onNewData(Object data);

    void onError(NvwaError error);
}
