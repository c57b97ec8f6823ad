package com.wellara.conn.core;

/**
 * A long-connection failure handed to callbacks and observers; the nested kinds let observers
 * tell a missing network or address apart from other connect failures.
 */
public class InkeConnException extends Exception {

    public InkeConnException(String message) {
        super(message);
    }

    public static class NoNetWorkException extends InkeConnException {
        public NoNetWorkException() {
            super("no network");
        }
    }

    public static class InvalidConnAddressException extends InkeConnException {
        public InvalidConnAddressException(String message) {
            super(message);
        }
    }
}
