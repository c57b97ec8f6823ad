package com.obronix.common.newconnection.api;

import com.wellara.core.network.model.BaseResponse;

/**
 * Parses the connection-config poll's reply into E.
 */
public class NewBaseResponse<E> extends BaseResponse<E> {
    public NewBaseResponse(Class<E> entityClass) {
        super(entityClass);
    }
}
