/*
 * Declares how a Connection is built for a given UInt64 user id.
 */
package com.wellara.conn.conn;

import com.wellara.conn.core.uint.UInt64;

public interface ConnFactory {
    Connection create(UInt64 uid);
}
