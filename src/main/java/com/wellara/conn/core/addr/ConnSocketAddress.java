/*
 * Immutable IP and port pair used to report connect outcomes, with value equality over both fields
 * and an ip:port string form.
 */
package com.wellara.conn.core.addr;

import android.text.TextUtils;

public class ConnSocketAddress {
    /**
     * Accepts only a non-null address whose ip is neither null nor empty and whose port is
     * positive.
     */
    public static boolean isValidAddress(ConnSocketAddress addrPort) {
        return addrPort != null && !TextUtils.isEmpty(addrPort.ip) && addrPort.port > 0;
    }

    public final String ip;
    public final int port;

    public ConnSocketAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnSocketAddress that = (ConnSocketAddress) o;

        if (port != that.port) return false;
        // A null ip equals only another null ip.
        return ip != null ? ip.equals(that.ip) : that.ip == null;
    }

    @Override
    public int hashCode() {
        int result = ip != null ? ip.hashCode() : 0;
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
