/*
 * Reports that the test storage layout is off: isTest always returns false.
 */
package com.talrivan.logger.storage;

public class LoggerConfig {

    public static boolean isTest() {
        return false;
    }
}
