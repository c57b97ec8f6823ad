package com.obronix.common.baselibcomponent.listener;

/**
 * Receives data once its delay has passed.
 */
public interface DelayDataListener<T> {
    void onDelayedData(T data);
}
