package com.obronix.common.serviceinfo.model;

/**
 * One service URL under its key; a URL not starting with "http" is a path on the host.
 */
public class ServerUrlModel {
    public String key;
    public String url;
}
