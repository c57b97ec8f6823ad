package com.obronix.common.newconnection.api;

import com.wellara.core.network.model.BaseRequest;

/**
 * A request the connection-config poll sends through NewIkNetworkManager.
 */
public class NewBaseRequest extends BaseRequest {
}
