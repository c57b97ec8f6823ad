/*
 * Holds one string constant whose value equals its own name.
 */
package com.obronix.common.core.utils;

/**
 * 数据中心接口contant
 */
public class NvwaCommonHttpConstant {

    public static final String LONG_CONNECTION_CONFIG = "LONG_CONNECTION_CONFIG";
}
