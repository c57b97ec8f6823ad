package com.obronix.common.serviceinfo;

/**
 * Kept by ServiceInfoManager for callers that follow the service info's state.
 */
public interface ServiceInfoStateCallback {
}
