package com.wellara.conn.core.codec;

/**
 * marker interface
 */
public interface InkeNettyHandler {

}
