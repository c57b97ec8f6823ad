package com.obronix.common.baselibcomponent.interceptor;

/**
 * One step of a repository's chain: turns its input into its output.
 */
public abstract class Interceptor<I, O> {
    public abstract O intercept(I input);
}
