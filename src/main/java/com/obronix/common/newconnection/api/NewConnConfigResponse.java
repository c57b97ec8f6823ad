package com.obronix.common.newconnection.api;

import java.util.Arrays;
import java.util.List;

/**
 * The long-connection config the server returns (times in seconds).
 */
public class NewConnConfigResponse {
    public List<String> single_ips;
    public int connect_timeout;
    public int handshake_timeout;
    public int login_timeout;
    public int heartbeat_interval;
    public int subscribe_timeout;
    public int backup_connect_timeout;
    public int backup_read_timeout;
    public String[] single_backup_uri;

    @Override
    public String toString() {
        return "NewConnConfigResponse{single_ips=" + single_ips
                + ", connect_timeout=" + connect_timeout
                + ", handshake_timeout=" + handshake_timeout
                + ", login_timeout=" + login_timeout
                + ", heartbeat_interval=" + heartbeat_interval
                + ", subscribe_timeout=" + subscribe_timeout
                + ", backup_connect_timeout=" + backup_connect_timeout
                + ", backup_read_timeout=" + backup_read_timeout
                + ", single_backup_uri=" + Arrays.toString(single_backup_uri) + '}';
    }
}
