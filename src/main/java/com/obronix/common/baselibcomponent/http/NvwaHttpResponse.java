/*
 * Adapts RspNvwaDefault to HttpResponse by delegating each getter to the wrapped response.
 */
package com.obronix.common.baselibcomponent.http;

import com.obronix.common.network.api.RspNvwaDefault;

public class NvwaHttpResponse<E> implements HttpResponse<E> {
    private RspNvwaDefault<E> nvwaRsp;

    /**
     * Takes a raw RspNvwaDefault, so its type argument is not checked against E.
     */
    public NvwaHttpResponse(RspNvwaDefault nvwaRsp) {
        this.nvwaRsp = nvwaRsp;
    }

    @Override
    public E getResultEntity() {
        return nvwaRsp.getResultEntity();
    }

    @Override
    public boolean isSuccess() {
        // Reads the public field directly instead of a getter.
        return nvwaRsp.isSuccess;
    }

    @Override
    public String getRawResult() {
        return nvwaRsp.getRawResult();
    }

    @Override
    public int getErrorCode() {
        return nvwaRsp.getErrorCode();
    }

    @Override
    public String getErrorMessage() {
        return nvwaRsp.getErrorMessage();
    }
}
