package com.obronix.common.baselibcomponent.interceptor;

/**
 * A step that works on the parsed data and hands on data of the same type.
 */
public abstract class DataInterceptor<T> extends Interceptor<T, T> {
}
