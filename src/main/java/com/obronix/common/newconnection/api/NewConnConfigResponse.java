/*
 * Adds only a readable toString to ConnConfigResponse, so a logged config shows each timeout, the
 * heartbeat interval, the single IPs and the backup URIs.
 */
package com.obronix.common.newconnection.api;

import com.wellara.conn.adapter.network.ConnConfigResponse;

import java.util.Arrays;

/**
 * The long-connection config the server returns (times in seconds), as the new connection's
 * refresh logs it.
 */
public class NewConnConfigResponse extends ConnConfigResponse {

    @Override
    public String toString() {
        // Arrays.toString prints the backup URIs' contents, or "null"; concatenating the array
        // itself would print only its type and hash.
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
