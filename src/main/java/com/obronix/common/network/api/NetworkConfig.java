/*
 * Globally writable app key field, empty until assigned.
 */
package com.obronix.common.network.api;

public class NetworkConfig {
    public static String appKey = "";

}
