/*
 * Common view of an HTTP result: success, error details, typed entity and raw text.
 */
package com.obronix.common.baselibcomponent.http;

public interface HttpResponse<E> {

    String getErrorMessage();

    int getErrorCode();

    boolean isSuccess();

    E getResultEntity();

    String getRawResult();
}
